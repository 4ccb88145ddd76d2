// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.server;

import com.vellelia.yigo.common.struct.StringHashMap;

public interface IServiceRequest {

	String getClientID();

	int getMode();

	String getHost();

	String getPort();

	String getLanguage();

	String getLocale();

	String getContextName();

	StringHashMap<Object> getParameterMap();
}
