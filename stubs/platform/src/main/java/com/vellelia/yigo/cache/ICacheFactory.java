// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.cache;

public interface ICacheFactory {

	<T> ICache<T> createCache(String name);
}
