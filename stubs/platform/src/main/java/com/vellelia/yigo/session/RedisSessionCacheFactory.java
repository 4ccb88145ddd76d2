// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.session;

import com.vellelia.yes.mid.base.SvrInfo;
import com.vellelia.yes.mid.redis.RedisCacheProxy;
import com.vellelia.yes.mid.redis.RedisDelegate;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.session.ICacheFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import redis.clients.jedis.JedisPool;

/**
 * Sessions in Redis, so that every node sees the sessions made on another. The server is the
 * REDIS setting (host:port) of core.properties in the work directory, localhost:6379 when unset.
 */
public class RedisSessionCacheFactory implements ICacheFactory {

	private static JedisPool pool;

	/** Read by reflection (the project's RedisUtils) for the captcha and login-fail caches. */
	private final RedisCacheProxy proxy;

	public RedisSessionCacheFactory(IMetaFactory metaFactory) {
		pool = createPool();
		proxy = new RedisCacheProxy(new RedisDelegate(pool));
	}

	/**
	 * A pool to the REDIS server (host:port) of core.properties in the work directory, localhost:6379 when unset.
	 */
	public static JedisPool createPool() {
		Properties core = new Properties();
		File file = new File(SvrInfo.getWorkDir(), "core.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				core.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String[] server = core.getProperty("REDIS", "localhost:6379").split(":");
		return new JedisPool(server[0], Integer.parseInt(server[1]));
	}

	/**
	 * The pool when the session cache is Redis, else null.
	 */
	public static JedisPool getPool() {
		return pool;
	}
}
