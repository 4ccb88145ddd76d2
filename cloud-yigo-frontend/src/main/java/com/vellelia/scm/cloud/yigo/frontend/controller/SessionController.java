/*
 * Serves GET /session/getSessionParas, which reads the caller's client id and returns the session
 * parameters from the AuthProcess bean inside a Response. Failures never escape as HTTP errors;
 * they come back inside the Response body instead.
 */
package com.vellelia.scm.cloud.yigo.frontend.controller;

import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 会话控制器
 */
@RestController
@RequestMapping("/session")
public class SessionController {
    /**
     * Read from eapp.throwStackTrace and false if absent. When true, error responses also carry
     * the full stack trace.
     */
    @Value("${eapp.throwStackTrace:false}")
    private boolean throwStackTrace;

    /**
     * 获取会话参数
     */
    @GetMapping("/getSessionParas")
    @ResponseBody
    public Response<String> getSessionParas(HttpServletRequest request) {
        try {

            AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
            if (null == authProcess) {
                throw new CommonException("身份验证处理类为空");
            }

            // The clientID cookie wins, and the clientID request header is used only when the
            // cookie is missing or blank.
            String clientId = HttpUtils.getCookieValue(request, "clientID");

            if (StringUtils.isBlank(clientId)) {
                clientId = request.getHeader("clientID");
            }

            if (StringUtils.isBlank(clientId)) {
                throw new CommonException("会话为空");
            }

            return new Response<>(authProcess.getSessionParas(clientId));

        } catch (Throwable e) {
            // Because Throwable is caught, even runtime errors from the auth call become an error
            // Response carrying the exception message.
            return new Response<>(e.getMessage(),
                    this.throwStackTrace ? ExceptionUtils.getStackTrace(e) : null);
        }
    }
}
