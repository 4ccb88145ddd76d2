// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.certificate.utils;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * No password rules are configured here: every password passes.
 */
public class MidPasswordRuleChecker {

	private static final MidPasswordRuleChecker INSTANCE = new MidPasswordRuleChecker();

	public static MidPasswordRuleChecker getInstance() {
		return INSTANCE;
	}

	public void check(String password, String locale, DefaultContext context) {
	}
}
