/*
 * Checks whether an attachment file name ends with an allowed suffix, loading a
 * semicolon-separated list from the frontend properties once and caching it statically.
 */
package com.vellelia.scm.cloud.yigo.frontend.utils;

import com.vellelia.scm.cloud.yigo.frontend.configure.YigoFrontendProperties;
import com.vellelia.scm.eapp.utils.spring.SpringContext;

public class ProtectUtils {
	/**
	 * Null until the first allowSuffix call; once filled, later property changes are not picked
	 * up.
	 */
	private static String[] suffix = null;

	public static String getAllowSuffix() {
		YigoFrontendProperties frontendProperties = SpringContext.getBean(YigoFrontendProperties.class);
		return frontendProperties.getAttachSuffix();
	}

	public static boolean allowSuffix(String fileName) {
		if (null == suffix) {
			synchronized (ProtectUtils.class) {
				String allow = getAllowSuffix();
				// No suffixes configured: use the built-in list of allowed attachment types
				if (null == allow || allow.length() == 0) {
					allow = "7z;doc;docx;pdf;bmp;jpg;jpeg;gif;psd;png;xlsx;xls;ppt;pptx;rar;zip;dot;dotx;wps;wpt;txt;xps;xlsm;et;tif;docm";
				}
				suffix = allow.split(";");
			}
		}
		boolean can = false;
		for (String l : suffix) {
			// Case is ignored on both sides and the dot is required, so "a.PDF" matches "pdf" but
			// "apdf" does not.
			if (fileName.toLowerCase().endsWith("." + l.toLowerCase())) {
				can = true;
				break;
			}
		}
		return can;
	}
}
