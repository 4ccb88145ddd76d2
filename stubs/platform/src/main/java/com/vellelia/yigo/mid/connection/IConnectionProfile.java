// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.connection;

public interface IConnectionProfile {

	String getDriver();

	String getURL();

	String getUser();

	String getPassword();

	int getConnectionType();

	String getConnectionFactoryClazz();

	int getDBType();
}
