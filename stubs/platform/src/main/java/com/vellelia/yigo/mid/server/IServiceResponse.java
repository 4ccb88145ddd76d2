// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.server;

public interface IServiceResponse {

	void setResult(Object result);

	void setException(Throwable exception);
}
