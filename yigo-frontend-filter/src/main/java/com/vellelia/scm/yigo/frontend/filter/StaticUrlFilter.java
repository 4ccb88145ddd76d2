/*
 * Protects static resources by requiring a valid session. The client id comes from the clientID
 * cookie, or from the clientID header when the cookie is blank, and the AuthProcess bean checks it
 * before the request goes down the chain. A request with no id, or with an invalid session, gets
 * status 403 and no body.
 */
package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 安全认证过滤器:静态资源访问<br>
 * 只有会话有效的客户端可以访问，否则返回403<br>
 * 
 */
public class StaticUrlFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        String clientId = HttpUtils.getCookieValue(httpRequest, "clientID");
        // The cookie takes priority, and the header is read only as a fallback.
        if (StringUtils.isBlank(clientId)) {
            clientId = httpRequest.getHeader("clientID");
        }
        AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
        // A missing AuthProcess bean raises an exception instead of rejecting the request.
        if (null == authProcess) {
            throw new ServletException("身份验证处理类为空");
        }
        // Blank ids are refused before vaildSession is ever called.
        if (StringUtils.isBlank(clientId) || !authProcess.vaildSession(clientId)) {
            httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
            // Returning without calling the chain ends the request here.
            return;
        }
        chain.doFilter(httpRequest, httpResponse);
    }
}
