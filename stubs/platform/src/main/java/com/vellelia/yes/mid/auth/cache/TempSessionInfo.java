// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.auth.cache;

import com.vellelia.yigo.mid.session.SessionInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * A session before login (no operator), kept under the temporary client ID, e.g. with a captcha code.
 */
public class TempSessionInfo extends SessionInfo {

	private static final long serialVersionUID = 1L;

	public TempSessionInfo() {
		super(null, null, 0, new HashMap<>(), -1L, Collections.emptyList(), new Date());
	}
}
