/*
 * Exposes authentication operations as JSON POST endpoints under /auth, each forwarding its
 * request parameters or raw body straight to the injected ReqAuthService. Every handler wraps the
 * service's return value in a Response. On any Throwable it instead returns a Response built from
 * the error message and stack trace, so failures reach the caller as a normal response body rather
 * than an HTTP error. The controller keeps no state besides that service reference.
 */
package com.vellelia.scm.cloud.yigo.comm.sa.controller;

import com.vellelia.scm.cloud.yigo.comm.api.AuthService;
import com.vellelia.scm.cloud.yigo.sa.service.ReqAuthService;
import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 认证服务
 */
@RestController
@RequestMapping("/auth")
public class AuthServiceController implements AuthService {

    /**
     * Field-injected by Spring; this is the one dependency every handler delegates to.
     */
    @Autowired
    private ReqAuthService reqAuthService;

    /**
     * The session check result comes back unchanged from ReqAuthService.valid as the Boolean
     * payload.
     */
    @PostMapping(path = "/validSession", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<Boolean> validSession(@RequestParam("clientId") String clientId) {
        // Catching Throwable rather than Exception also turns Errors into a Response, so callers
        // must inspect the returned Response, not the HTTP status, to detect failure.
        try {
            return new Response<>(reqAuthService.valid(clientId));
        } catch (Throwable e) {
            // The message may be null; the second argument carries the full stack trace text
            // rendered by ExceptionUtils.
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @PostMapping(path = "/getPublicKey", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> getPublicKey() {
        try {
            return new Response<>(reqAuthService.getPublicKey());
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * All three query parameters are required by default, so Spring rejects a request missing any
     * of them before this method runs; the body is passed on as an unparsed string.
     */
    @PostMapping(path = "/oauthProcess", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> oauthProcess(@RequestParam("clientId") String clientId, @RequestParam("locale") String locale, @RequestParam("clientIP") String clientIP, @RequestBody String authDataStr) {
        try {
            return new Response<>(reqAuthService.oauthProcess(clientId, locale, clientIP, authDataStr));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @PostMapping(path = "/queryValidateImage", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> queryValidateImage(@RequestParam("tmpClientId") String tmpClientId) {
        try {
            return new Response<>(reqAuthService.queryValidateImage(tmpClientId));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Unlike oauthProcess, only the raw body is forwarded, with no client id, locale or address.
     */
    @PostMapping(path = "/authProcess", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> authProcess(@RequestBody String authDataStr) {
        try {
            return new Response<>(reqAuthService.authProcess(authDataStr));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @PostMapping(path = "/logout", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<Boolean> logout(@RequestParam("clientId") String clientId, @RequestParam("locale") String locale, @RequestParam("clientIP") String clientIP) {
        try {
            return new Response<>(reqAuthService.logout(clientId, locale, clientIP));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    @PostMapping(path = "/getSessionParas", produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Response<String> getSessionParas(@RequestParam("clientId") String clientId) throws CommonException {
        try {
            return new Response<>(reqAuthService.getSessionParas(clientId));
        } catch (Throwable e) {
            return new Response<>(e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }
}
