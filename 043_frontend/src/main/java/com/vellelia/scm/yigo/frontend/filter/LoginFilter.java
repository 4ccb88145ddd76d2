package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.eapp.utils.auxiliary.CommonUtils;
import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.OAuthHandle;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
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
 * 安全认证过滤器:单点登陆<br>
 * 针对第三方框架单点登陆接口<br>
 * 
 */
public class LoginFilter implements Filter {

    private final static Logger logger = LoggerFactory.getLogger(LoginFilter.class);
    private final static String SESSION_FORWARD = "session_forward";
    private String loginPage;
    private String mainPage;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.loginPage = filterConfig.getInitParameter("loginPage");
        this.mainPage = filterConfig.getInitParameter("mainPage");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // Client ID is taken from the cookie first, then the header, then the request parameter;
        // the first non-blank one wins.
        String clientId = HttpUtils.getCookieValue(httpRequest, "clientID");
        if (StringUtils.isBlank(clientId)) {
            clientId = httpRequest.getHeader("clientID");
        }
        if (StringUtils.isBlank(clientId)) {
            clientId = httpRequest.getParameter("clientID");
        }
        AuthProcess authProcess = SpringContext.getBean(AuthProcess.class);
        if (null == authProcess) {
            throw new ServletException("身份验证处理类为空");
        }
        boolean validClient = false;
        if (StringUtils.isNotBlank(clientId)) {
            validClient = authProcess.vaildSession(clientId);
        }
        String servletPath = httpRequest.getServletPath();
        // 如果session已经无效，则进行免登录校验： 这里负担调节第三方程序集成后的单点登录操作
        if (!validClient) {
            boolean auth = false;
            // OAuth single sign-on is tried only when some OAuthHandle implementation is found;
            // otherwise an invalid session goes straight to the login page.
            Class<OAuthHandle> oauthHanldeClass = ClassUtils.getSubTypesOfByLoadLevel(OAuthHandle.class);
            if (null != oauthHanldeClass) {
                try {
                    if (StringUtils.isBlank(clientId)) {
                        // A fresh ID is made so processOAuth always gets a client ID, even for a
                        // first visit.
                        clientId = CommonUtils.getUUID();
                    }
                    OAuthHandle oauthHandle = ClassUtils.instance(oauthHanldeClass);
                    OAuthInfo authInfo = oauthHandle.getAuthInfo(httpRequest);
                    if (null != authInfo) {
                        String ipAddr = HttpUtils.getIpAddress(httpRequest);
                        String locale = HttpUtils.getCookieValue(httpRequest, "locale");
                        OAuthResult authResult = authProcess.processOAuth(clientId, locale, ipAddr, authInfo);
                        String contextPath = SpringContext.getContextPath();
                        // The client ID cookie is HttpOnly; userID and userName are not, so page
                        // scripts can read them.
                        Cookie clientIdCookie = new Cookie("clientID", authResult.getClientId());
                        clientIdCookie.setHttpOnly(true);
                        clientIdCookie.setPath(contextPath);
                        httpResponse.addCookie(clientIdCookie);
                        Cookie userIdCookie = new Cookie("userID", String.valueOf(authResult.getUserId()));
                        userIdCookie.setPath(contextPath);
                        httpResponse.addCookie(userIdCookie);
                        // User name is URL-encoded so non-ASCII names fit in a cookie value.
                        String userName = URLEncoder.encode(authResult.getUserName(), "UTF-8");
                        Cookie userNameCookie = new Cookie("userName", userName);
                        userNameCookie.setPath(contextPath);
                        httpResponse.addCookie(userNameCookie);
                        auth = true;
                    }
                } catch (Throwable e) {
                    // Any failure in the OAuth step is only logged, and the request then falls
                    // back to the login page.
                    logger.error(e.getMessage(), e);
                }
            }
            // 验证失败，则跳转到登录页面
            if (!auth) {
                // The login page itself must pass without a session, or forwarding to it would
                // loop.
                if (servletPath.equals(this.loginPage)) {
                    chain.doFilter(httpRequest, httpResponse);
                    return;
                }
                if (!servletPath.equals("/")) {
                    // The requested path is kept as a request attribute so that, after the
                    // forward, this filter can send the user back to it; root is not kept.
                    httpRequest.setAttribute(SESSION_FORWARD, servletPath);
                }
                httpRequest.getRequestDispatcher("/" + this.loginPage).forward(httpRequest, httpResponse);
                return;
            }
        }
        // Reached with a valid session or after a successful OAuth login; the main page passes
        // straight through.
        if (servletPath.equals(this.mainPage)) {
            chain.doFilter(httpRequest, httpResponse);
            return;
        }
        String forwardPath = (String) httpRequest.getAttribute(SESSION_FORWARD);
        // 直接访问的静态页面且没有待转发路径时直接放行
        if (!"/".equals(servletPath) && (servletPath.endsWith(".htm") || servletPath.endsWith(".html"))
                && null == forwardPath) {
            chain.doFilter(httpRequest, httpResponse);
            return;
        }
        // No stored path, or root, falls back to the main page, so a visit to / ends on the main
        // page.
        if (StringUtils.isBlank(forwardPath) || forwardPath.equals("/")) {
            forwardPath = this.mainPage;
        }
        httpRequest.getRequestDispatcher(forwardPath).forward(httpRequest, httpResponse);
    }

    @Override
    public void destroy() {

    }
}
