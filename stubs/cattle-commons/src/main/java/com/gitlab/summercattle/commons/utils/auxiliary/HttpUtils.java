package com.gitlab.summercattle.commons.utils.auxiliary;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP 辅助方法：Cookie 读写与客户端 IP（stand-in：外部库 summercattle commons 的替代实现）
 */
public class HttpUtils {

	/**
	 * 连接与读取超时均为给定秒数的 RestTemplate
	 */
	public static RestTemplate getRestTemplate(long timeoutSeconds) {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout((int) (timeoutSeconds * 1000));
		factory.setReadTimeout((int) (timeoutSeconds * 1000));
		return new RestTemplate(factory);
	}

	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public static void saveCookie(HttpServletRequest request, HttpServletResponse response, boolean httpOnly,
			String name, String value) {
		response.addCookie(newCookie(request, httpOnly, name, value, -1));
	}

	public static void removeCookie(HttpServletRequest request, HttpServletResponse response, boolean httpOnly,
			String name) {
		response.addCookie(newCookie(request, httpOnly, name, null, 0));
	}

	private static Cookie newCookie(HttpServletRequest request, boolean httpOnly, String name, String value,
			int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath(StringUtils.isEmpty(request.getContextPath()) ? "/" : request.getContextPath());
		cookie.setHttpOnly(httpOnly);
		cookie.setMaxAge(maxAge);
		return cookie;
	}

	/**
	 * 客户端 IP：依次取 X-Forwarded-For 的第一个地址、X-Real-IP，最后取连接地址
	 */
	public static String getIpAddress(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip;
		}
		return request.getRemoteAddr();
	}
}
