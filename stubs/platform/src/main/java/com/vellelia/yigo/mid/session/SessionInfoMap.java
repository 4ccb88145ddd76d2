// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

import com.vellelia.yes.common.util.SerializeUtil;
import com.vellelia.yigo.session.RedisSessionCacheFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Sessions kept in memory; one untouched longer than the timeout is dropped when looked up. When
 * the session cache is Redis they are kept there instead (serialized, expiring after the timeout).
 */
public class SessionInfoMap implements ISessionInfoMap {

	/** The Redis keys of this map's sessions: the prefix and the client ID. */
	private final String prefix;

	public SessionInfoMap(String name) {
		this.prefix = "yigo:session:" + name + ":";
	}

	private byte[] key(String clientID) {
		return (prefix + clientID).getBytes(StandardCharsets.UTF_8);
	}

	private final Map<String, ISessionInfo> sessions = new ConcurrentHashMap<>();

	private final Map<String, Long> lastAccess = new ConcurrentHashMap<>();

	private int timeout = 3600;

	@Override
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	@Override
	public ISessionInfo get(String clientID) {
		JedisPool pool = RedisSessionCacheFactory.getPool();
		if (pool != null) {
			try (Jedis jedis = pool.getResource()) {
				byte[] key = key(clientID);
				byte[] value = jedis.get(key);
				if (value != null && timeout > 0) {
					jedis.expire(key, timeout);
				}
				return value == null ? null : (ISessionInfo) SerializeUtil.unSerialize(value);
			}
		}
		Long last = lastAccess.get(clientID);
		if (last == null) {
			return null;
		}
		if (timeout > 0 && System.currentTimeMillis() - last > timeout * 1000L) {
			remove(clientID);
			return null;
		}
		lastAccess.put(clientID, System.currentTimeMillis());
		return sessions.get(clientID);
	}

	@Override
	public boolean contains(String clientID) {
		return get(clientID) != null;
	}

	@Override
	public Set<String> getKeys() {
		JedisPool pool = RedisSessionCacheFactory.getPool();
		if (pool != null) {
			Set<String> keys = new HashSet<>();
			try (Jedis jedis = pool.getResource()) {
				jedis.keys(prefix + "*").forEach(key -> keys.add(key.substring(prefix.length())));
			}
			return keys;
		}
		return new HashSet<>(sessions.keySet());
	}

	@Override
	public void put(String clientID, ISessionInfo sessionInfo) {
		JedisPool pool = RedisSessionCacheFactory.getPool();
		if (pool != null) {
			try (Jedis jedis = pool.getResource()) {
				byte[] key = key(clientID);
				jedis.set(key, SerializeUtil.serialize(sessionInfo));
				if (timeout > 0) {
					jedis.expire(key, timeout);
				}
			}
			return;
		}
		sessions.put(clientID, sessionInfo);
		lastAccess.put(clientID, System.currentTimeMillis());
	}

	@Override
	public void remove(String clientID) {
		JedisPool pool = RedisSessionCacheFactory.getPool();
		if (pool != null) {
			try (Jedis jedis = pool.getResource()) {
				jedis.del(key(clientID));
			}
			return;
		}
		sessions.remove(clientID);
		lastAccess.remove(clientID);
	}
}
