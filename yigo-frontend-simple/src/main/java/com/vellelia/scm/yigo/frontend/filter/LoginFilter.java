/*
 * Checks each filtered request's client session and, if it is not valid, tries single sign-on and
 * then OAuth before sending the user to the login page. The client ID comes from
 * FrontendSimpleUtils and is checked by the injected SessionService. When no SessionService was
 * given, the AuthProcess bean from the Spring context checks it instead, and that bean also turns
 * on the OAuth step. Unauthenticated requests are forwarded to the login page with the requested
 * path stored as a request attribute. Authenticated ones pass through or are forwarded to that
 * stored path or the main page.
 */
package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginHandler;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginInfo;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.OAuthHandle;
import com.vellelia.scm.yigo.frontend.utils.FrontendSimpleUtils;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.UuidUtils;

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
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(LoginFilter.class);

	/**
	 * Request attribute that holds the originally requested path; it is set before forwarding to
	 * the login page and read back when picking the forward target.
	 */
	private static final String SESSION_FORWARD = "session_forward";

	private String loginPage;

	private String mainPage;

	private SessionService sessionService;

	private SSOAuthService ssoAuthService;

	private SSOLoginHandler ssoLoginHandler;

	private boolean cookieHttpOnly;

	/**
	 * Passing services here leaves loginPage non-null, so init keeps these pages instead of
	 * reading filter parameters.
	 */
	public LoginFilter(String loginPage, String mainPage, SessionService sessionService, SSOAuthService ssoAuthService,
			SSOLoginHandler ssoLoginHandler, boolean cookieHttpOnly) {
		this.loginPage = loginPage;
		this.mainPage = mainPage;
		this.sessionService = sessionService;
		this.ssoAuthService = ssoAuthService;
		this.ssoLoginHandler = ssoLoginHandler;
		this.cookieHttpOnly = cookieHttpOnly;
	}

	/**
	 * 以过滤器参数 loginPage、mainPage（不带开头的 /）注册时：会话由 AuthProcess 验证，单点登录由 OAuthHandle 实现类完成
	 */
	public LoginFilter() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Only the no-arg constructor leaves loginPage null. The parameters are prefixed with "/"
		// so they match getServletPath: "login.page" becomes "/login.page". In this mode the three
		// services stay null and cookieHttpOnly stays false.
		if (null == this.loginPage) {
			this.loginPage = "/" + filterConfig.getInitParameter("loginPage");
			this.mainPage = "/" + filterConfig.getInitParameter("mainPage");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			String clientID = FrontendSimpleUtils.getClientID(httpRequest);
			AuthProcess authProcess = null;
			// Without a SessionService the AuthProcess bean must exist, or the request fails. A
			// non-null authProcess later also enables the OAuth step.
			if (null == sessionService) {
				authProcess = SpringContext.getBean(AuthProcess.class);
				if (null == authProcess) {
					throw new ServletException("身份验证处理类为空");
				}
			}
			boolean validClient = false;
			if (StringUtils.isNotBlank(clientID)) {
				validClient = null != authProcess ? authProcess.vaildSession(clientID) : sessionService.vaildSession(clientID);
			} else {
				// 没有就初始化一个
				clientID = UuidUtils.getUUID();
				HttpUtils.saveCookie(httpRequest, httpResponse, cookieHttpOnly, "clientID", clientID);
			}
			String servletPath = httpRequest.getServletPath();
			// 前端未登录
			if (!validClient) {
				boolean auth = false;
				// The SSO step requires ssoAuthService to be set whenever ssoLoginHandler is set.
				if (ssoLoginHandler != null) {
					SSOLoginInfo loginInfo = ssoLoginHandler.getLoginInfo(httpRequest);
					if (loginInfo != null) {
						if (loginInfo.getUserUseType() == null) {
							throw new CommonException("用户使用类型为空");
						}
						if (StringUtils.isBlank(loginInfo.getUser())) {
							throw new CommonException("用户信息为空");
						}
						String ipAddr = HttpUtils.getIpAddress(httpRequest);
						// 先从参数里拿，再从header里面拿
						String strMode = httpRequest.getParameter("mode");
						if (StringUtils.isBlank(strMode)) {
							strMode = httpRequest.getHeader("mode");
						}
						boolean mobile = false;
						if (StringUtils.isNotBlank(strMode)) {
							// Only mode 2 means mobile. A non-numeric value becomes 0 through
							// NumberUtils.toInt and counts as desktop.
							int loginMode = NumberUtils.toInt(strMode);
							if (loginMode == 2) {
								mobile = true;
							}
						}
						String locale = FrontendSimpleUtils.getLocale(httpRequest);
						String language = null;
						if (StringUtils.isNotBlank(locale)) {
							// The language is the part of the locale before the first dash:
							// "zh-CN" gives "zh", and "en" stays "en". A blank locale leaves it
							// null.
							int index = locale.indexOf('-');
							language = index >= 0 ? locale.substring(0, index) : locale;
						}
						SSOLoginResult ssoLoginResult = ssoAuthService.ssoLogin(ipAddr, locale, language, clientID,
								mobile, loginInfo.getUserUseType(), loginInfo.getUser());
						if (ssoLoginResult != null && StringUtils.isNotBlank(ssoLoginResult.getTenant())) {
							HttpUtils.saveCookie(httpRequest, httpResponse, cookieHttpOnly, "tenant",
									ssoLoginResult.getTenant());
						}
						// SSO counts as done once ssoLogin returns, even when the result is null
						// or has no tenant.
						auth = true;
					}
				}
				// OAuth runs only in AuthProcess mode and only when SSO did not authenticate.
				Class<OAuthHandle> oauthHanldeClass = null != authProcess ? ClassUtils.getSubTypesOfByLoadLevel(OAuthHandle.class) : null;
				if (!auth && null != oauthHanldeClass) {
					try {
						OAuthHandle oauthHandle = ClassUtils.instance(oauthHanldeClass);
						OAuthInfo authInfo = oauthHandle.getAuthInfo(httpRequest);
						if (null != authInfo) {
							String ipAddr = HttpUtils.getIpAddress(httpRequest);
							String locale = FrontendSimpleUtils.getLocale(httpRequest);
							OAuthResult authResult = authProcess.processOAuth(clientID, locale, ipAddr, authInfo);
							String contextPath = SpringContext.getContextPath();
							// The clientID cookie is replaced by the ID from the OAuth result. It
							// is always HttpOnly, whatever cookieHttpOnly says, and is scoped to
							// the context path.
							Cookie clientIdCookie = new Cookie("clientID", authResult.getClientId());
							clientIdCookie.setHttpOnly(true);
							clientIdCookie.setPath(contextPath);
							httpResponse.addCookie(clientIdCookie);
							Cookie userIdCookie = new Cookie("userID", String.valueOf(authResult.getUserId()));
							userIdCookie.setPath(contextPath);
							httpResponse.addCookie(userIdCookie);
							// URL-encoding keeps characters such as spaces or non-ASCII letters
							// valid in the cookie value.
							String userName = URLEncoder.encode(authResult.getUserName(), "UTF-8");
							Cookie userNameCookie = new Cookie("userName", userName);
							userNameCookie.setPath(contextPath);
							httpResponse.addCookie(userNameCookie);
							auth = true;
						}
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
					}
				}
				if (!auth) {
					// The login page itself must pass through; forwarding it to itself would never
					// end.
					if (servletPath.equals(loginPage)) {
						chain.doFilter(httpRequest, httpResponse);
						return;
					}

					// 记录原来访问的路径
					if (!servletPath.equals("/")) {
						httpRequest.setAttribute(SESSION_FORWARD, servletPath);
					}
					httpRequest.getRequestDispatcher(loginPage).forward(httpRequest, httpResponse);
					return;
				}
			}
			// 主页面
			if (servletPath.equals(mainPage)) {
				chain.doFilter(httpRequest, httpResponse);
				return;
			}
			// 跳转到以前被拦截的路径
			String forwardPath = (String) httpRequest.getAttribute(SESSION_FORWARD);
			// A static .htm or .html page other than "/" is served directly when no forward path
			// was recorded.
			if (!"/".equals(servletPath) && (servletPath.endsWith(".htm") || servletPath.endsWith(".html"))
					&& (forwardPath == null || forwardPath.length() == 0)) {
				chain.doFilter(httpRequest, httpResponse);
				return;
			}
			// For example, a valid client asking for "/" has no recorded path, so it is forwarded
			// to mainPage.
			if (StringUtils.isBlank(forwardPath) || forwardPath.equals("/")) {
				forwardPath = mainPage;
			}
			httpRequest.getRequestDispatcher(forwardPath).forward(httpRequest, httpResponse);
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			throw new ServletException(e.getMessage(), e);
		}
	}
}
