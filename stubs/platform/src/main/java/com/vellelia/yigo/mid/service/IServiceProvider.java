// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service;

import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.mid.base.IServiceContext;

public interface IServiceProvider<T extends IServiceContext> {

	T newServiceContext(DefaultMidVEFactory veFactory) throws Throwable;

	String getServiceId(T context, String cmd, StringHashMap<Object> args) throws Throwable;

	/**
	 * Runs the service itself (no custom command matched).
	 */
	Object process(T context, String cmd, StringHashMap<Object> args) throws Throwable;

	/**
	 * Whether the caller must hold a session.
	 */
	default boolean isNeedSession() {
		return true;
	}
}
