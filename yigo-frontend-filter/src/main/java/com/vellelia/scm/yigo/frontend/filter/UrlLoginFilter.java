/*
 * Logs a client in from details carried in the request when its current session is not valid. The
 * OAuthHandle subtype found at runtime extracts an OAuthInfo, AuthProcess.processOAuth turns it
 * into a session, and the resulting id goes back as an HttpOnly clientID cookie scoped to the
 * context path. The request continues down the chain in every case, whether the login ran,
 * succeeded or failed.
 */
package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.OAuthHandle;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全认证过滤器:URL登录<br>
 * 服务请求的会话无效时，由第三方单点登陆接口（OAuthHandle）从请求中取得认证信息，以请求的会话ID登录后继续处理；
 * 没有接口实现、没有会话ID或没有认证信息时原样放行，由服务自己检查会话<br>
 * 
 */
public class UrlLoginFilter implements Filter {

    private final static Logger logger = LoggerFactory.getLogger(UrlLoginFilter.class);

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        String clientId = HttpUtils.getCookieValue(httpRequest, "clientID");
        // As in StaticUrlFilter, the header is consulted only when the cookie is blank.
        if (StringUtils.isBlank(clientId)) {
            clientId = httpRequest.getHeader("clientID");
        }
        // A null result means no handler implementation exists, and the login step is then
        // skipped.
        Class<OAuthHandle> oauthHandleClass = ClassUtils.getSubTypesOfByLoadLevel(OAuthHandle.class);
        AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
        // All four conditions must hold, so a valid session or a blank id skips the login
        // entirely.
        if (null != oauthHandleClass && null != authProcess && StringUtils.isNotBlank(clientId)
                && !authProcess.vaildSession(clientId)) {
            try {
                OAuthInfo authInfo = ClassUtils.instance(oauthHandleClass).getAuthInfo(httpRequest);
                // A null OAuthInfo means the request carries no login details, and nothing is
                // changed.
                if (null != authInfo) {
                    // The locale cookie and the client IP go along with the current id. The cookie
                    // below is set from the id in the result, not from the id the client sent.
                    OAuthResult authResult = authProcess.processOAuth(clientId,
                            HttpUtils.getCookieValue(httpRequest, "locale"), HttpUtils.getIpAddress(httpRequest), authInfo);
                    Cookie clientIdCookie = new Cookie("clientID", authResult.getClientId());
                    // HttpOnly keeps the id away from page scripts, and the context path limits
                    // the cookie to this application.
                    clientIdCookie.setHttpOnly(true);
                    clientIdCookie.setPath(SpringContext.getContextPath());
                    httpResponse.addCookie(clientIdCookie);
                }
            } catch (Throwable e) {
                // 登录失败只记录，请求照常处理
                logger.error(e.getMessage(), e);
            }
        }
        // This line is reached after a failed login too, so the service still receives the request
        // and checks the session itself.
        chain.doFilter(httpRequest, httpResponse);
    }
}
