package com.gitlab.summercattle.commons.utils.auxiliary;

import java.util.regex.Pattern;

/**
 * 字符串工具（stand-in：外部库 summercattle commons 的替代实现）
 */
public class StringUtils {

	/**
	 * 通配符匹配：'*' 匹配任意字符序列，'?' 匹配单个字符，其余按字面比较
	 */
	/**
	 * 两者都为 null 时也相等
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isMatch(String str, String pattern) {
		if (str == null || pattern == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.matches(regex.toString(), str);
	}
}
