// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleStringFormat {

	private static final Pattern NAMED = Pattern.compile("\\{([^{}]+)\\}");

	/**
	 * Replaces {0}, {1}, ... with the arguments.
	 */
	public static String format(String pattern, Object... args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	/**
	 * The names of the {name} placeholders, in order.
	 */
	public static List<String> extrace(String pattern) {
		List<String> names = new ArrayList<>();
		Matcher matcher = NAMED.matcher(pattern);
		while (matcher.find()) {
			names.add(matcher.group(1));
		}
		return names;
	}

	/**
	 * Replaces each {name} with the table's value for it.
	 */
	public static String format_v2(String pattern, IStringParaTable table) {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = NAMED.matcher(pattern);
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(table.getPara(matcher.group(1)))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
