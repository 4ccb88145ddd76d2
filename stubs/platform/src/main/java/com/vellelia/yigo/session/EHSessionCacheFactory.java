// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.session;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.session.ICacheFactory;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

/**
 * The session caches in ehcache: LoginFail and CaptchaImage (in memory).
 */
public class EHSessionCacheFactory implements ICacheFactory {

	private final CacheManager cacheManager;

	public EHSessionCacheFactory(IMetaFactory metaFactory) {
		Configuration configuration = new Configuration().name("yigo-session-" + System.identityHashCode(this));
		configuration.addCache(new CacheConfiguration("LoginFail", 10000));
		configuration.addCache(new CacheConfiguration("CaptchaImage", 10000).timeToLiveSeconds(600));
		cacheManager = CacheManager.newInstance(configuration);
	}
}
