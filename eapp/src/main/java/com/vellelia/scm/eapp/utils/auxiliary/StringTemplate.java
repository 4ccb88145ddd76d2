/*
 * Fills a template by regex. Values go into a per-instance map, and both getVariables and
 * getParseResult rescan the content, so values can be set in any order before the result is taken.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串模板：按正则表达式找出变量（第1组为变量名），设置变量值后得到替换结果；未设置或值为null的变量替换为空串。
 * 
 */
public class StringTemplate {

	private final String content;

	private final Pattern pattern;

	private final Map<String, String> values = new HashMap<>();

	public StringTemplate(String content, String regex) {
		this.content = content;
		this.pattern = Pattern.compile(regex);
	}

	/**
	 * 获取模板中的变量名（去重，按出现顺序）
	 */
	public String[] getVariables() {
		Set<String> variables = new LinkedHashSet<>();
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			// The regex must define group 1, or group(1) throws IndexOutOfBoundsException.
			variables.add(matcher.group(1));
		}
		return variables.toArray(new String[0]);
	}

	public void setVariable(String name, String value) {
		values.put(name, value);
	}

	/**
	 * 获取替换后的结果
	 */
	public String getParseResult() {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String value = values.get(matcher.group(1));
			// quoteReplacement keeps $ and backslashes in a value literal. With regex \$\{(\w+)\}
			// and content "Hi ${n}", setting n to "a$b" gives "Hi a$b".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
