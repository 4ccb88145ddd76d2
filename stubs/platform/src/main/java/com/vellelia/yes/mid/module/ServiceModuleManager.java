// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.module;

import com.vellelia.yigo.meta.factory.MetaFactory;

/**
 * Creates the module plugins that the solution's Enhance.xml lists (ModulePlugin Impl=...); a
 * plugin does its work in its constructor.
 */
public class ServiceModuleManager {

	public void init() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			for (String impl : MetaFactory.getGlobalInstance().getEnhance("").getModulePlugins()) {
				Class.forName(impl, true, loader).getDeclaredConstructor().newInstance();
			}
		} catch (Throwable e) {
			throw new IllegalStateException("Module plugin failed: " + e.getMessage(), e);
		}
	}
}
