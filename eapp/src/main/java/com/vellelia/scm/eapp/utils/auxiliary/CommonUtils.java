/*
 * Random UUID text with its four hyphens removed, leaving 32 hex digits.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

import java.util.UUID;

/**
 * 通用工具。
 * 
 */
public class CommonUtils {

	/**
	 * 获取随机UUID：32位小写十六进制字符，不含“-”
	 * @return
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
