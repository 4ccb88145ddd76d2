/*
 * Rejects a request with status 403 unless its host is on a whitelist, using one of two modes
 * chosen by the constructor. In the no-argument mode, each request re-reads the host list from the
 * YigoWhiteListProperties bean and compares the raw Host header against it. In the string mode,
 * the server name and port are checked first against a fixed comma-separated list. The host of
 * Origin, else Referer, else the request URL, is checked next. A blank list in this mode lets
 * every name through.
 */
package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.yigo.frontend.configure.YigoWhiteListProperties;
import com.gitlab.summercattle.commons.aop.context.SpringContext;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(HostFilter.class);
	
	/**
	 * This stays null when the list string is blank, and check then passes every name.
	 */
	private String[] whiteListArray = null;

	private boolean whiteListProperties = false;

	/**
	 * 白名单取自 YigoWhiteListProperties：每次请求重新读取，只比较 Host 头
	 */
	public HostFilter() {
		this.whiteListProperties = true;
	}

	public HostFilter(String whiteList) {
		if (StringUtils.isNotBlank(whiteList)) {
			// Only the whole string is trimmed, so "a.com, b.com" gives "a.com" and " b.com".
			this.whiteListArray = whiteList.trim().split(",");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		if (whiteListProperties) {
			YigoWhiteListProperties yigoWhiteListProperties = SpringContext.getBean(YigoWhiteListProperties.class);
			String host = httpRequest.getHeader("Host");
			logger.debug("请求host: " + host);
			List<String> whiteList = yigoWhiteListProperties.getHosts();
			// A missing host list blocks every request, and the Host header must match an entry
			// exactly, port included, such as "example.org:8080".
			if (null == whiteList || !whiteList.contains(host)) {
				httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			chain.doFilter(httpRequest, httpResponse);
			return;
		}

		// 首先检查httpRequest的主机名，包括端口
		int serverPort = httpRequest.getServerPort();
		String scheme = httpRequest.getScheme();
		// Default ports are left off: http on 8080 gives "name:8080", while https on 443 gives
		// just "name".
		String serverName = httpRequest.getServerName() + ((("http".equals(scheme) && serverPort != 80) || ("https".equals(scheme) && serverPort != 443)) ? ":" + serverPort : "");
		if (!check(httpResponse, serverName)) { // 不在白名单中
			return;
		}

		// 再检查Origin的Host(没有则依次取Referer、请求URL),如果不在白名单，返回403
		String source = httpRequest.getHeader("Origin");
		if (StringUtils.isBlank(source)) {
			source = httpRequest.getHeader("Referer");
		}
		if (StringUtils.isBlank(source)) {
			source = httpRequest.getRequestURL().toString();
		}
		// A source that is not a valid URL makes this throw MalformedURLException, which leaves
		// doFilter as an IOException.
		URL requestURL = new URL(source);
		String host = requestURL.getHost();
		int port = requestURL.getPort();
		serverName = host + ((port != -1) ? ":" + String.valueOf(port) : "");
		if (!check(httpResponse, serverName)) { // 不在白名单中
			return;
		}

		chain.doFilter(httpRequest, httpResponse);
	}

	/**
	 * On a miss this sets 403 and returns false, and the caller must then return without calling
	 * the chain.
	 */
	private boolean check(HttpServletResponse httpResponse, String serverName) {
		if ((this.whiteListArray != null) && (this.whiteListArray.length > 0) && (!ArrayUtils.contains(this.whiteListArray, serverName))) {
			logger.warn("请求地址未在白名单上,被禁止访问");

			// 设置状态码403,禁止访问
			httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		return true;
	}
}
