// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.session;

public interface IAccountLockoutInfoMap {

	void setAccountLockoutDuration(int seconds);

	void setAccountLockoutThreshold(int count);
}
