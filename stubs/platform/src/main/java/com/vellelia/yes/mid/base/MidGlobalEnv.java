// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yigo.meta.factory.IMetaFactory;

public class MidGlobalEnv {

	private static MidGlobalEnv instance;

	private final IMetaFactory metaFactory;

	private final int version;

	private final ClassLoader pluginsClassLoader;

	public MidGlobalEnv(IMetaFactory metaFactory, int version, ClassLoader pluginsClassLoader) {
		this.metaFactory = metaFactory;
		this.version = version;
		this.pluginsClassLoader = pluginsClassLoader;
	}

	public static MidGlobalEnv getInstance() {
		return instance;
	}

	public static void setInstance(MidGlobalEnv env) {
		instance = env;
	}

	public IMetaFactory getMetaFactory() {
		return metaFactory;
	}

	public int getVersion() {
		return version;
	}

	public ClassLoader getPluginsClassLoader() {
		return pluginsClassLoader;
	}
}
