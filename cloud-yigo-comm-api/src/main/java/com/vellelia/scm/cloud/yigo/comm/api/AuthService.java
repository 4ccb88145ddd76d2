/*
 * Declares the login, logout, session, public-key and validation-image operations, each wrapping
 * its result in a Response; AuthServiceHandler declares the same operations returning plain values
 * and throwing CommonException.
 */
package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;

/**
 * AuthService
 * 鉴权服务接口
 */
public interface AuthService {

    Response<Boolean> validSession(String clientId);

    Response<String> getPublicKey();

    /**
     * 获得登录授权码
     * @param authDataStr 认证数据
     */
    Response<String> oauthProcess(String clientId,
                                  String locale,
                                  String clientIP,
                                  String authDataStr);

    Response<String> queryValidateImage(String tmpClientId);

    Response<String> authProcess(String authDataStr);

    Response<Boolean> logout(String clientId,
                             String locale,
                             String clientIP);

    /**
     * Only this method also declares CommonException, besides reporting through its Response.
     */
    Response<String> getSessionParas(String sessionId) throws CommonException;
}
