/*
 * Client calls to the remote solutions service that resolve solution paths for a session. Both
 * methods target the node from CommUtils.getDefaultNodeName(). Each posts clientId as a form
 * field, differing only in the /solutions/ endpoint path, and returns the envelope data as a
 * string. A failed Response is rethrown as CommonException carrying the remote code and message.
 */
package com.vellelia.scm.cloud.yigo.comm.cli;

import com.vellelia.scm.cloud.yigo.comm.api.SolutionsServiceHandler;
import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.RestTemplateUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.CommUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 解决方案服务接口实现处理类。
 *
 */
public class SolutionsServiceHandlerImpl implements SolutionsServiceHandler {

    private static final Logger logger = LoggerFactory.getLogger(SolutionsServiceHandlerImpl.class);

    /**
     * 获取解决方案路径
     */
    @Override
    public String getSolutionsPath(String clientId) throws CommonException {
        // The helper bean is looked up from the Spring context on each call, so the context must
        // be started first.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getDefaultNodeName()) + "/solutions/getPath";

        logger.debug("校验会话地址:" + url + ",会话Id:" + clientId);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // The session id is the only field sent; the returned path depends on what the remote node
        // resolves for that session.
        parameters.add("clientId", clientId);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        // A non-String data value throws ClassCastException here, while null data is returned as
        // null.
        return (String) resp.getData();
    }

    /**
     * 获取解决方案相对路径
     */
    @Override
    public String getRelativeSoluthPath(String clientId) throws CommonException {
        // Same request as getSolutionsPath except for the endpoint path, which returns the
        // relative form of the path.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getDefaultNodeName()) + "/solutions/getRelativeSoluthPath";

        logger.debug("校验会话地址:" + url + ",会话Id:" + clientId);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // clientId is sent under the same form field name as in getSolutionsPath.
        parameters.add("clientId", clientId);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

}
