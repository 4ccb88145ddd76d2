// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.dbmanager;

import com.vellelia.yigo.mid.connection.IConnectionProfile;

import java.sql.Connection;

public class MySqlDBManager extends GeneralDBManager {

	public MySqlDBManager(IConnectionProfile connectionProfile, Connection connection) {
		super(connectionProfile, connection);
	}
}
