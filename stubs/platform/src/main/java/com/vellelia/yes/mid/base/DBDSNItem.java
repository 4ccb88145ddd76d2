// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yigo.mid.connection.IConnectionProfile;

import java.util.HashMap;
import java.util.Map;

public class DBDSNItem extends DSNItem implements IConnectionProfile {

	private int connectionType;
	private String driver;
	private String url;
	private String user;
	private String password;
	private int dbType;
	private String dbFactory;
	private String connectionFactory;
	private final Map<String, String> extProps = new HashMap<>();

	@Override
	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	@Override
	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	@Override
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int getDBType() {
		return dbType;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public String getDBFactory() {
		return dbFactory;
	}

	public void setDBFactory(String dbFactory) {
		this.dbFactory = dbFactory;
	}

	@Override
	public String getConnectionFactoryClazz() {
		return connectionFactory;
	}

	public void setConnectionFactory(String connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public void addExtProp(String key, String value) {
		extProps.put(key, value);
	}
}
