/*
 * Callback run by SessionUtils on a prepared DefaultContext. Any Throwable it throws causes
 * rollback and is wrapped.
 */
package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.yigo.mid.base.DefaultContext;

public interface YigoRunnable<T> {

	public T run(DefaultContext ctx) throws Throwable;
	
}
