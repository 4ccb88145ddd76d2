/*
 * Forwards data-processing and configuration requests to remote nodes over HTTP POST under the
 * /yigoService/ path. process, reply, hasDataObject and hasForm target whichever node name the
 * caller passes. reloadForms and reloadDataObjects always target the node from
 * CommUtils.getDefaultNodeName(). Request payloads go either as a plain-text body (raw request
 * data, or a key list serialized to JSON) or as a single form field named key. Every call unwraps
 * the Response envelope the same way: failure raises CommonException with the remote code and
 * message, and success returns the envelope data cast to the declared type.
 */
package com.vellelia.scm.cloud.yigo.comm.cli;

import com.alibaba.fastjson.JSON;
import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.RestTemplateUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.comm.handler.CommDataProcessHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class CommDataProcessHandlerImpl implements CommDataProcessHandler {

    private static final Logger logger = LoggerFactory.getLogger(CommDataProcessHandlerImpl.class);

    @Override
    public String process(String nodeName, String reqData) throws CommonException {

        // Fetched from the Spring context per call, so the handler keeps no HTTP client of its own
        // and needs a started context.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(nodeName) + "/yigoService/process";

        // The base URL comes from the caller-supplied nodeName, so the same handler can reach any
        // node that CliRestUtils can resolve.
        logger.debug("请求处理地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, reqData, Response.class);
        // A non-success envelope is rethrown as CommonException, keeping the remote error code for
        // the caller.
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    @Override
    public String reply(String nodeName, String reqData) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(nodeName) + "/yigoService/reply";

        // Sends the same kind of text/plain body as process but to the reply endpoint; the
        // returned string is passed back unchanged.
        logger.debug("转发请求处理地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, reqData, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (String) resp.getData();
    }

    /**
     * 判断对象是否存在。
     */
    @Override
    public boolean hasDataObject(String nodeName, String key) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(nodeName) + "/yigoService/hasDataObject";

        logger.debug("判断对象存在地址:" + url + ",Key:" + key);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // The lookup key is sent as the single form field key; the existence answer comes back as
        // a boolean in the envelope data.
        parameters.add("key", key);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        // A null data value fails on unboxing with NullPointerException instead of being read as
        // false.
        return (boolean) resp.getData();
    }

    /**
     * 判断表单是否存在。
     */
    @Override
    public boolean hasForm(String nodeName, String key) throws CommonException {

        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(nodeName) + "/yigoService/hasForm";

        logger.debug("判断Form存在地址:" + url + ",Key:" + key);

        // 发送请求
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();
        // Uses the same form field name key as hasDataObject; only the endpoint path differs.
        parameters.add("key", key);
        Response resp = restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED, null, parameters, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (boolean) resp.getData();
    }

    /**
     * 重新加载表单配置。
     */
    @Override
    public boolean reloadForms(List<String> formKeys) throws CommonException {
        // 序列化
        String reqData = JSON.toJSONString(formKeys);

        // The key list was serialized to JSON array text above; for example, keys A and B become
        // ["A","B"] in the body.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getDefaultNodeName()) + "/yigoService/reloadForms";

        // Reloads go only to the default node, never to a caller-chosen node.
        logger.debug("重新加载表单配置地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, reqData, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (boolean) resp.getData();
    }

    /**
     * 重新加载数据对象配置。
     */
    @Override
    public boolean reloadDataObjects(List<String> dataObjectKeys) throws CommonException {
        // 序列化
        String reqData = JSON.toJSONString(dataObjectKeys);

        // Same flow as reloadForms: the key list is sent as JSON text to the default node, and a
        // boolean is read back from the envelope.
        RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);

        // 确定地址
        String url = CliRestUtils.getCallNodeUrl(CommUtils.getDefaultNodeName()) + "/yigoService/reloadDataObjects";

        logger.debug("重新加载数据对象配置地址:" + url);

        // 发送请求
        Response resp = restTemplateUtils.post(url, MediaType.TEXT_PLAIN, null, reqData, Response.class);
        if (!resp.isSuccess()) {
            throw new CommonException(resp.getErrorCode(), resp.getMessage());
        }
        return (boolean) resp.getData();
    }
}
