// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.parser;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * No formula language here: only the literals true and false evaluate.
 */
public class MidParser {

	private final DefaultContext context;

	public MidParser(DefaultContext context) {
		this.context = context;
	}

	public Object eval(int scope, String formula) {
		String s = formula == null ? "" : formula.trim();
		if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
			return Boolean.valueOf(s);
		}
		throw new UnsupportedOperationException("Formula is not supported by this stand-in: " + formula);
	}
}
