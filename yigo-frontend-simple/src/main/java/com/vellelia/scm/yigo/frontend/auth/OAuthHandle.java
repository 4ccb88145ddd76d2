package com.vellelia.scm.yigo.frontend.auth;

import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * OAuth认证接口
 */
public interface OAuthHandle {
    /**
     * 获取认证信息
     * 
     * @param request
     *            请求
     * @return 认证信息
     * @throws Throwable
     *             异常信息
     */
    OAuthInfo getAuthInfo(HttpServletRequest request) throws Throwable;

}
