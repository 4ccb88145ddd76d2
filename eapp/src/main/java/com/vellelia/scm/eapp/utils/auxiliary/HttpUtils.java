/*
 * Reads request details through the servlet API: a cookie value by name, and a client IP taken
 * from proxy headers before the socket's remote address.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * HTTP请求辅助方法：读取Cookie、获取客户端IP地址。
 * 
 */
public class HttpUtils {

	private static final String UNKNOWN = "unknown";

	/**
	 * 获取Cookie的值，没有该Cookie时返回null
	 * @param request
	 * @param name Cookie名称
	 * @return
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies returns null when the request carries no cookies.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Names are compared case-sensitively; when several cookies share a name, the
				// first one wins.
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 获取客户端IP地址：依次取 X-Forwarded-For 中第一个有效地址、Proxy-Client-IP、WL-Proxy-Client-IP，
	 * 都没有时取连接的远程地址。空值和“unknown”视为没有
	 * @param request
	 * @return
	 */
	public static String getIpAddress(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (forwardedFor != null) {
			// Entries are tried left to right. For the header "unknown, client, proxy", the first
			// entry is rejected and "client" is returned trimmed.
			for (String ip : forwardedFor.split(",")) {
				if (isValid(ip)) {
					return ip.trim();
				}
			}
		}
		String ip = request.getHeader("Proxy-Client-IP");
		if (isValid(ip)) {
			return ip.trim();
		}
		ip = request.getHeader("WL-Proxy-Client-IP");
		if (isValid(ip)) {
			return ip.trim();
		}
		// Used only when no header holds a usable value.
		return request.getRemoteAddr();
	}

	private static boolean isValid(String ip) {
		if (ip == null) {
			return false;
		}
		String value = ip.trim();
		// Rejects blank values and "unknown" in any letter case.
		return !value.isEmpty() && !UNKNOWN.equalsIgnoreCase(value);
	}
}
