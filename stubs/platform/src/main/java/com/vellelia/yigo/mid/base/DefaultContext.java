// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yes.mid.base.DBDSNItem;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.connection.IDBManagerFactory;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.tools.ve.VE;

/**
 * Holds the VE and, once asked for, one database manager (and its connection) that commit,
 * rollback and close act on.
 */
public class DefaultContext {

	private final VE ve;

	private IDBManager dbManager;

	public DefaultContext(VE ve) {
		this.ve = ve;
	}

	public VE getVE() {
		return ve;
	}

	public Env getEnv() {
		return ve.getEnv();
	}

	public long getUserID() {
		return ve.getEnv().getUserID();
	}

	public IDBManager getDBManager() throws Throwable {
		if (dbManager == null) {
			DBDSNItem dsn = (DBDSNItem) ve.getDSN();
			if (dsn == null) {
				throw new IllegalStateException("No DSN configured");
			}
			IDBManagerFactory factory = (IDBManagerFactory) Class.forName(dsn.getDBFactory()).getDeclaredConstructor()
					.newInstance();
			dbManager = factory.getDBManager(dsn);
		}
		return dbManager;
	}

	public void commit() throws Throwable {
		if (dbManager != null) {
			dbManager.commit();
		}
	}

	public void rollback() throws Throwable {
		if (dbManager != null) {
			dbManager.rollback();
		}
	}

	public void close() throws Throwable {
		if (dbManager != null) {
			try {
				dbManager.close();
			} finally {
				dbManager = null;
			}
		}
	}
}
