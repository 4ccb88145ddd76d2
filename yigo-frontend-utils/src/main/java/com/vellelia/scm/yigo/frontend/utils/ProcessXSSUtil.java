/*
 * Escapes the five HTML-special characters in a string and passes null through unchanged.
 */
package com.vellelia.scm.yigo.frontend.utils;

/**
 * 去除文本中可被浏览器执行的内容：转义 HTML 特殊字符
 */
public class ProcessXSSUtil {

	public static String stripXss(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped a
		// second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
