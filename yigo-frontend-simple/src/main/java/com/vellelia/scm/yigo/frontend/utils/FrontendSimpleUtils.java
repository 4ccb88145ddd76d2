/*
 * Resolves request values, looking first at a cookie, then at a header, then at a request
 * parameter. A blank value counts as missing, and the result is null when no source has the key.
 */
package com.vellelia.scm.yigo.frontend.utils;

import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class FrontendSimpleUtils {

	public static String getClientID(HttpServletRequest req) {
		String clientId = HttpUtils.getCookieValue(req, "clientID");
		if (StringUtils.isBlank(clientId)) {
			clientId = getParamValue(req, "clientID");
		}
		return clientId;
	}

	public static String getLocale(HttpServletRequest req) {
		String locale = HttpUtils.getCookieValue(req, "locale");
		if (StringUtils.isBlank(locale)) {
			locale = getParamValue(req, "locale");
		}
		return locale;
	}

	/**
	 * The header wins over the request parameter, so a blank header falls back to the parameter.
	 */
	public static String getParamValue(HttpServletRequest req, String key) {
		String value = req.getHeader(key);
		if (StringUtils.isBlank(value)) {
			value = req.getParameter(key);
		}
		return value;
	}
}
