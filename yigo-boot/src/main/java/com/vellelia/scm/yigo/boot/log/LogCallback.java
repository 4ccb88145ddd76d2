/*
 * Callback that receives the logger chosen by LogUtils.callLogger.
 */
package com.vellelia.scm.yigo.boot.log;

import org.slf4j.Logger;

public interface LogCallback {

	void call(Logger logger);
	
}
