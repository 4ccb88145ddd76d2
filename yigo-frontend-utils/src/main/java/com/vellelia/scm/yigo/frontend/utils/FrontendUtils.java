/*
 * Reads the locale, client ID and tenant for a request by checking a cookie of the same name, then
 * a request header, then a request parameter. A blank value falls through to the next source, and
 * the last source's value is returned as is, even if blank or null.
 */
package com.vellelia.scm.yigo.frontend.utils;

import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class FrontendUtils {

	public static String getLocale(HttpServletRequest req) {
		String locale = HttpUtils.getCookieValue(req, "locale");
		if (StringUtils.isBlank(locale)) {
			locale = FrontendUtils.getParamValue(req, "locale");
		}
		return locale;
	}

	public static String getClientID(HttpServletRequest req) {
		String clientId = HttpUtils.getCookieValue(req, "clientID");
		if (StringUtils.isBlank(clientId)) {
			clientId = FrontendUtils.getParamValue(req, "clientID");
		}
		return clientId;
	}

	public static String getTenant(HttpServletRequest req) {
		String tenant = HttpUtils.getCookieValue(req, "tenant");
		if (StringUtils.isBlank(tenant)) {
			tenant = FrontendUtils.getParamValue(req, "tenant");
		}
		return tenant;
	}

	/**
	 * Returns the header when it is non-blank. Otherwise it returns the request parameter, which
	 * is null when absent.
	 */
	public static String getParamValue(HttpServletRequest req, String key) {
		String value = req.getHeader(key);
		if (StringUtils.isBlank(value)) {
			value = req.getParameter(key);
		}
		return value;
	}

}
