// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.cache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MapCache<T> implements ICache<T> {

	private final Map<String, T> map = new ConcurrentHashMap<>();

	@Override
	public void put(String key, T value) {
		map.put(key, value);
	}

	@Override
	public T get(String key) {
		return map.get(key);
	}

	@Override
	public Set<String> getKeys() {
		return new HashSet<>(map.keySet());
	}

	@Override
	public void remove(String key) {
		map.remove(key);
	}

	@Override
	public void removeAll(List<String> keys) {
		keys.forEach(map::remove);
	}
}
