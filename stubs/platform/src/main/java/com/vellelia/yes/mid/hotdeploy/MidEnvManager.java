// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.hotdeploy;

import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yes.mid.base.MidGlobalEnv;
import com.vellelia.yes.tools.env.ResolverProfile;
import com.vellelia.yigo.meta.factory.IMetaResolverFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;

/**
 * Loads the primary solution through the resolver factory named by its IMPL and makes it the
 * global meta factory.
 */
public class MidEnvManager {

	private MidGlobalEnv env;

	public void init() throws Throwable {
		ResolverProfile primary = null;
		for (ResolverProfile profile : CoreSetting.getInstance().getSolutions()) {
			if (primary == null || profile.isPrimary()) {
				primary = profile;
			}
			if (profile.isPrimary()) {
				break;
			}
		}
		if (primary == null || primary.getImpl() == null) {
			throw new IllegalStateException("No solution configured (SOLUTIONS with IMPL)");
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		IMetaResolverFactory factory = (IMetaResolverFactory) Class.forName(primary.getImpl(), true, loader)
				.getDeclaredConstructor().newInstance();
		factory.initParas(primary.getParas());
		MetaFactory metaFactory = new MetaFactory(factory.newMetaResolver(""));
		MetaFactory.setGlobalInstance(metaFactory);
		env = new MidGlobalEnv(metaFactory, 1, loader);
	}

	public MidGlobalEnv getEnv() {
		return env;
	}
}
