// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.server.dispatcher;

import com.vellelia.yigo.mid.server.IServiceRequest;
import com.vellelia.yigo.mid.server.IServiceResponse;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;

public interface IServiceDispatcher {

	void setUserData(String key, String value);

	void setFilter(IServiceFilter filter);

	void setCustomCmd(ICustomCmd customCmd);

	void processService(IServiceRequest request, IServiceResponse response) throws Throwable;
}
