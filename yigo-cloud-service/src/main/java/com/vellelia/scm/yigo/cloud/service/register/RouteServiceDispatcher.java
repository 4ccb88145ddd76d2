/*
 * Runs a service request on another node instead of locally. processService packs the request's
 * client, connection, locale and context fields, together with its parameters, into one JSON
 * object. It sends that object through the ServiceProcessExchange bean to the node given at
 * construction, then writes the returned response, or an error, into resp. The setUserData,
 * setFilter and setCustomCmd hooks are empty, so none of those settings reach the target node.
 */
package com.vellelia.scm.yigo.cloud.service.register;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.cloud.exchange.service.ServiceProcessExchange;
import com.vellelia.yes.tools.json.YesJSONUtil;
import com.vellelia.yigo.common.exception.GeneralException;
import com.vellelia.yigo.mid.server.IServiceRequest;
import com.vellelia.yigo.mid.server.IServiceResponse;
import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.json.JSONObject;

public class RouteServiceDispatcher implements IServiceDispatcher {

    private String nodeName;

    public RouteServiceDispatcher(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public void setUserData(String key, String value) {
    }

    @Override
    public void setFilter(IServiceFilter filter) {
    }

    @Override
    public void setCustomCmd(ICustomCmd serviceCmd) {
    }

    @Override
    public void processService(IServiceRequest req, IServiceResponse resp) throws Throwable {
        String clientID = req.getClientID();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("clientID", clientID);
        jsonObj.put("mode", req.getMode());
        jsonObj.put("host", req.getHost());
        jsonObj.put("port", req.getPort());
        jsonObj.put("language", req.getLanguage());
        jsonObj.put("locale", req.getLocale());
        jsonObj.put("contextName", req.getContextName());

        // The parameter map is converted by YesJSONUtil and nested under the "parameters" key as
        // its own JSON object.
        JSONObject parametersJson = YesJSONUtil.toJSONObject(req.getParameterMap());
        jsonObj.put("parameters", parametersJson);

        ServiceProcessExchange serviceProcessExchange = SpringContext.getBean(ServiceProcessExchange.class);
        try {
            ServiceProcessResponse serviceProcessResponse = serviceProcessExchange.process(clientID, null, this.nodeName, true, jsonObj.toString());
            resp.setResult(serviceProcessResponse.getResponse());
        } catch (CommonException e) {
            // Only a CommonException is turned into a GeneralException with code -1 and the same
            // message. Any other Throwable propagates out of processService.
            resp.setException(new GeneralException(-1, e.getMessage()));
        }
    }

}
