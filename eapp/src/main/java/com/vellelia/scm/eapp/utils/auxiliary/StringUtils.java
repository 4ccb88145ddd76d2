/*
 * Null-tolerant string equality and a wildcard matcher in which only '*' is special.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

/**
 * 字符串工具。
 * 
 */
public class StringUtils {

	/**
	 * 比较两个字符串，都为null时也相等
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 通配符匹配：模式中的'*'匹配任意字符序列（含空串），其余字符按字面区分大小写比较，须匹配整个字符串。
	 * 字符串或模式为null时不匹配
	 * @param str 字符串
	 * @param pattern 模式，如 "ExportFile/*"
	 * @return
	 */
	public static boolean isMatch(String str, String pattern) {
		if (str == null || pattern == null) {
			return false;
		}
		int s = 0;
		int p = 0;
		int starIndex = -1;
		int matchIndex = 0;
		// Greedy scan that backtracks to the last '*'. For "ab" against "a*c": 'a' matches, '*' is
		// recorded, 'c' fails against 'b', and the star absorbs 'b'. The string then ends with 'c'
		// unmatched, giving false.
		while (s < str.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				starIndex = p++;
				matchIndex = s;
			} else if (p < pattern.length() && pattern.charAt(p) == str.charAt(s)) {
				p++;
				s++;
			} else if (starIndex != -1) {
				// 回到上一个'*'，让它多匹配一个字符
				p = starIndex + 1;
				s = ++matchIndex;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}
}
