/*
 * Asks the backend whether a client's session is still valid. It sends a GET to session/vaild with
 * the clientID in the query string, then returns the Boolean carried in the generic response. An
 * unsuccessful response becomes a CommonException with the backend's error code and message.
 */
package com.vellelia.scm.yigo.frontend.auth;

import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;

/**
 * session相关的服务
 *
 */
public class SessionServiceImpl implements SessionService {

    @Value("${yigo.frontend.backend-url:}")
    private String backendUrl;

    private RestTemplateUtils restTemplateUtils;

    public SessionServiceImpl(RestTemplateUtils restTemplateUtils) {
        super();
        this.restTemplateUtils = restTemplateUtils;
    }

    @Override
    public Boolean vaildSession(String clientID) throws CommonException {
        String url = this.backendUrl;
        if (StringUtils.isBlank(url)) {
            throw new CommonException("后台地址为空");
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // The clientID is concatenated directly into the query, so a value of abc gives
        // base/session/vaild?clientID=abc.
        url = url + "session/vaild?clientID=" + clientID;
        // No headers are sent, and the body is read as a raw Response, so its data arrives as an
        // untyped Object.
        Response response = this.restTemplateUtils.get(url, MediaType.APPLICATION_JSON, null, Response.class);
        if (!response.isSuccess()) {
            throw new CommonException(response.getErrorCode(), response.getMessage());
        }
        // If the backend sends no data, this returns null rather than false.
        return (Boolean) response.getData();
    }
}
