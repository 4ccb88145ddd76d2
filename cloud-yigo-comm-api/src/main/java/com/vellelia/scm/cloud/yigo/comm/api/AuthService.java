package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;

/**
 * AuthService
 * 鉴权服务接口
 */
public interface AuthService {

    /**
     * Unlike AuthServiceHandler, failures come back inside the Response; only getSessionParas
     * declares CommonException.
     */
    Response<Boolean> validSession(String condition);

    Response<String> getPublicKey();

    /**
     * 获得登录授权码
     * @param verifyCode 校验码
     */
    Response<String> oauthProcess(String userId,
                                  String password,
                                  String verifyCode,
                                  String uuid);

    Response<String> queryValidateImage(String condition);

    Response<String> authProcess(String condition);

    /**
     * Handler logout takes userName, oldSessionID, newSessionID; here the third argument is a
     * uuid.
     */
    Response<Boolean> logout(String userId,
                             String sessionId,
                             String uuid);

    Response<String> getSessionParas(String sessionId) throws CommonException;
}
