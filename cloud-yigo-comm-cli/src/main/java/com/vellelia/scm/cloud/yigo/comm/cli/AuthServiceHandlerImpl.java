/*
 * Client-side calls to the remote authentication service. Each method gets RestTemplateUtils from
 * the Spring context and builds a URL from the auth node's base address (from
 * CliRestUtils.getCallNodeUrl with CommUtils.getAuthNodeName()) plus an /auth/ path. It then POSTs
 * either form fields or a plain-text body and unwraps the returned Response envelope. No state is
 * kept between calls, so the methods can be called in any order. A failed envelope becomes a
 * CommonException carrying the remote error code and message; a successful one returns its data,
 * cast to the method's return type.
 */
package com.vellelia.scm.cloud.yigo.comm.cli;

import com.vellelia.scm.cloud.yigo.comm.api.AuthServiceHandler;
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
 * 认证服务接口实现处理类
 *
 */
public class AuthServiceHandlerImpl implements AuthServiceHandler {

    private static final Logger logger = LoggerFactory.getLogger(AuthServiceHandlerImpl.class);

    @Override
    public boolean validSession(String clientId) throws CommonException {

        // Looked up on every call instead of being held in a field, so the Spring context must
        // already be running before any method here is used.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/validSession";

        // The log shows the full target URL, which helps check that the auth node name resolved to
        // the expected address.
        logger.debug("校验会话地址:" + url + ",会话Id:" + clientId);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // Sent as a form-encoded field named clientId; the remote endpoint reads the value under
        // that exact name.
        parameters.add("clientId", clientId);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        // Any unsuccessful envelope is turned into a CommonException with the remote error code
        // and message, so callers never see a failed Response object.
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        // The data is unboxed to a primitive boolean, so a null data value throws
        // NullPointerException and a non-Boolean value throws ClassCastException.
        return (boolean) resp.getData();
    }

    @Override
    public String getPublicKey() throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/getPublicKey";

        // This call takes no arguments: it posts text/plain with a null body and returns the key
        // text held in the envelope's data.
        logger.debug("获取公钥地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, null, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    @Override
    public String oauthProcess(String clientId, String locale, String clientIP, String authDataStr) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/oauthProcess?clientId=" + clientId
                + "&locale=" + locale + "&clientIP=" + clientIP;

        logger.debug("单点认证处理地址:" + url + ",会话Id:" + clientId + ",请求Ip:" + clientIP);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, authDataStr, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    @Override
    public String queryValidateImage(String tmpClientId) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/queryValidateImage";

        logger.debug("查询验证图片地址:" + url + ",临时会话Id:" + tmpClientId);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // The temporary session id goes under the field name tmpClientId rather than clientId.
        parameters.add("tmpClientId", tmpClientId);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    @Override
    public String authProcess(String authDataStr) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/authProcess";

        // authProcess sends only authDataStr as a text/plain body, with no session or locale
        // values, and returns the remote result as a string.
        logger.debug("认证处理地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, authDataStr, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    /**
     * 注销会话
     */
    @Override
    public boolean logout(String clientId, String locale, String clientIP) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/logout";

        // Logout sends all three values as form fields in one request; the boolean comes back in
        // the envelope's data.
        logger.debug("会话注销地址:" + url + ",会话Id:" + clientId + ",请求Ip:" + clientIP);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("clientId", clientId);
        parameters.add("locale", locale);
        parameters.add("clientIP", clientIP);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        // As in validSession, a null or non-Boolean data value fails on the cast or the unboxing
        // instead of returning false.
        return (boolean) resp.getData();
    }

    /**
     * 获取会话参数
     */
    @Override
    public String getSessionParas(String clientId) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getAuthNodeName()) + "/auth/getSessionParas";

        // Session parameters are returned as one string exactly as the auth node sends them; no
        // parsing happens here.
        logger.debug("会话参数地址:" + url + ",会话Id:" + clientId);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        parameters.add("clientId", clientId);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }
}
