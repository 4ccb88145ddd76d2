// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.cache;

import java.util.List;
import java.util.Set;

public interface ICache<T> {

	void put(String key, T value);

	T get(String key);

	Set<String> getKeys();

	void remove(String key);

	void removeAll(List<String> keys);
}
