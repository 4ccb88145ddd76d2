// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

import java.util.Set;

public interface ISessionInfoMap {

	void setTimeout(int seconds);

	ISessionInfo get(String clientID);

	boolean contains(String clientID);

	Set<String> getKeys();

	void put(String clientID, ISessionInfo sessionInfo);

	void remove(String clientID);
}
