package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginHandler;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginInfo;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.vellelia.scm.yigo.frontend.utils.FrontendSimpleUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.UuidUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(LoginFilter.class);

	private static final String SESSION_FORWARD = "session_forward";

	private String loginPage;

	private String mainPage;

	private SessionService sessionService;

	private SSOAuthService ssoAuthService;

	private SSOLoginHandler ssoLoginHandler;

	private boolean cookieHttpOnly;

	public LoginFilter(String loginPage, String mainPage, SessionService sessionService, SSOAuthService ssoAuthService,
			SSOLoginHandler ssoLoginHandler, boolean cookieHttpOnly) {
		this.loginPage = loginPage;
		this.mainPage = mainPage;
		this.sessionService = sessionService;
		this.ssoAuthService = ssoAuthService;
		this.ssoLoginHandler = ssoLoginHandler;
		this.cookieHttpOnly = cookieHttpOnly;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			// A blank client ID gets a fresh UUID cookie, so validClient stays false and the
			// request goes through SSO or the login page.
			String clientID = FrontendSimpleUtils.getClientID(httpRequest);
			boolean validClient = false;
			if (StringUtils.isNotBlank(clientID)) {
				validClient = sessionService.vaildSession(clientID);
			} else {
				// 没有就初始化一个
				clientID = UuidUtils.getUUID();
				HttpUtils.saveCookie(httpRequest, httpResponse, cookieHttpOnly, "clientID", clientID);
			}
			String servletPath = httpRequest.getServletPath();
			// 前端未登录
			if (!validClient) {
				// SSO runs only when a handler is configured and yields login info; otherwise the
				// request counts as unauthenticated.
				boolean auth = false;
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
							int loginMode = NumberUtils.toInt(strMode);
							if (loginMode == 2) {
								mobile = true;
							}
						}
						String locale = FrontendSimpleUtils.getLocale(httpRequest);
						String language = null;
						if (StringUtils.isNotBlank(locale)) {
							// Takes the language from the locale, for example "zh-CN" gives "zh",
							// and "en" stays "en".
							int index = locale.indexOf('-');
							language = index >= 0 ? locale.substring(0, index) : locale;
						}
						SSOLoginResult ssoLoginResult = ssoAuthService.ssoLogin(ipAddr, locale, language, clientID,
								mobile, loginInfo.getUserUseType(), loginInfo.getUser());
						if (ssoLoginResult != null && StringUtils.isNotBlank(ssoLoginResult.getTenant())) {
							HttpUtils.saveCookie(httpRequest, httpResponse, cookieHttpOnly, "tenant",
									ssoLoginResult.getTenant());
						}
						auth = true;
					}
				}
				if (!auth) {
					// The login page itself must pass through, or forwarding to it would loop back
					// into this filter.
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
			// Plain .htm or .html pages pass through once logged in, unless a forward target is
			// pending.
			if (!"/".equals(servletPath) && (servletPath.endsWith(".htm") || servletPath.endsWith(".html"))
					&& (forwardPath == null || forwardPath.length() == 0)) {
				chain.doFilter(httpRequest, httpResponse);
				return;
			}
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
