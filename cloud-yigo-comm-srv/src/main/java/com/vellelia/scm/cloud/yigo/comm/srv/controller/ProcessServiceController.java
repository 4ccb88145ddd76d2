/*
 * Exposes POST endpoints under /yigoService that pass a raw request body or a key parameter to the
 * injected ReqProcessService and wrap the result in a Response. Every handler catches any
 * Throwable, including Errors, and returns a Response carrying the message and full stack trace
 * instead of letting the failure escape. Callers must therefore inspect the Response itself,
 * because an error inside the service still yields a normal JSON reply.
 */
package com.vellelia.scm.cloud.yigo.comm.srv.controller;

import com.vellelia.scm.cloud.yigo.comm.api.ProcessService;
import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.yigo.process.service.ReqProcessService;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p/><b>ProcessServiceController</b>
 * <p/>提供给客户端（form，dataObject）管理等接口
 */
@RestController
@RequestMapping("/yigoService")
public class ProcessServiceController implements ProcessService {

    /**
     * The only state, shared by every handler; the service bean must exist in the context or the
     * controller cannot be created.
     */
    @Autowired
    private ReqProcessService reqProcessService;

    @PostMapping(path = "/process", produces = "application/json")
    @ResponseBody
    public Response<String> process(@RequestBody String reqData) {
        // The body string is handed over unparsed, so any decoding happens inside the service.
        try {
            return new Response<>(this.reqProcessService.process(reqData));
        } catch (Throwable e) {
            // The two-argument form marks a failure; getMessage() may be null for exceptions
            // thrown without a message.
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    @PostMapping(path = "/reply", produces = "application/json")
    @ResponseBody
    public Response<String> reply(@RequestBody String reqData) {
        try {
            return new Response<>(this.reqProcessService.reply(reqData));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    @PostMapping(path = "/hasDataObject", produces = "application/json")
    @ResponseBody
    public Response<Boolean> hasDataObject(@RequestParam("key") String key) {
        try {
            return new Response<>(this.reqProcessService.hasDataObject(key));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    @PostMapping(path = "/hasForm", produces = "application/json")
    @ResponseBody
    public Response<Boolean> hasForm(@RequestParam("key") String key) {
        try {
            return new Response<>(this.reqProcessService.hasForm(key));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    @PostMapping(path = "/reloadForms", produces = "application/json")
    @ResponseBody
    public Response<Boolean> reloadForms(@RequestBody String reqData) {
        // The reload result is returned as the service gives it, wrapped like the other calls.
        try {
            return new Response<>(this.reqProcessService.reloadForms(reqData));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    @PostMapping(path = "/reloadDataObjects", produces = "application/json")
    @ResponseBody
    public Response<Boolean> reloadDataObjects(@RequestBody String reqData) {
        try {
            return new Response<>(this.reqProcessService.reloadDataObjects(reqData));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

}
