// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.session;

/**
 * Providers by client type: 1 desktop, 2 mobile, 0 temporary.
 */
public class SessionInfoProviderHolder {

	private static ISessionInfoProvider simpleInstance;

	private static ISessionInfoProvider mobileInstance;

	private static ISessionInfoProvider tempInstance;

	public static void setSimpleInstance(ISessionInfoProvider provider) {
		simpleInstance = provider;
	}

	public static void setMobileInstance(ISessionInfoProvider provider) {
		mobileInstance = provider;
	}

	public static void setTempInstance(ISessionInfoProvider provider) {
		tempInstance = provider;
	}

	public static ISessionInfoProvider getProvider(int type) {
		switch (type) {
		case 1:
			return simpleInstance;
		case 2:
			return mobileInstance;
		case 0:
			return tempInstance;
		default:
			return null;
		}
	}
}
