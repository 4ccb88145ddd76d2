// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions kept in memory; one untouched longer than the timeout is dropped when looked up.
 */
public class SessionInfoMap implements ISessionInfoMap {

	private final Map<String, ISessionInfo> sessions = new ConcurrentHashMap<>();

	private final Map<String, Long> lastAccess = new ConcurrentHashMap<>();

	private int timeout = 3600;

	@Override
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	@Override
	public ISessionInfo get(String clientID) {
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
		return new HashSet<>(sessions.keySet());
	}

	@Override
	public void put(String clientID, ISessionInfo sessionInfo) {
		sessions.put(clientID, sessionInfo);
		lastAccess.put(clientID, System.currentTimeMillis());
	}

	@Override
	public void remove(String clientID) {
		sessions.remove(clientID);
		lastAccess.remove(clientID);
	}
}
