// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yes.mid.base.DBDSNItem;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.mid.connection.IDBManagerFactory;
import com.vellelia.yigo.mid.parser.MidParser;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.struct.usrpara.Paras;
import com.vellelia.yigo.tools.ve.VE;

import java.util.Map;

/**
 * Holds the VE and, once asked for, one database manager (and its connection) that commit,
 * rollback and close act on; a context made from another one shares its VE and database manager.
 */
public class DefaultContext implements IServiceContext {

	private final VE ve;

	private IDBManager dbManager;

	private Document document;

	private MetaDataObject dataObject;

	private long oid = -1;

	private Map<String, Object> headInfos;

	private Paras paras;

	private Object hostHeap;

	public DefaultContext(VE ve) {
		this.ve = ve;
	}

	public DefaultContext(DefaultContext context) throws Throwable {
		this.ve = context.getVE();
		this.dbManager = context.getDBManager();
	}

	@Override
	public VE getVE() {
		return ve;
	}

	@Override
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

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public MetaDataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(MetaDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public long getOID() {
		return oid;
	}

	public void setOID(long oid) {
		this.oid = oid;
	}

	public Map<String, Object> getHeadInfos() {
		return headInfos;
	}

	public void setHeadInfos(Map<String, Object> headInfos) {
		this.headInfos = headInfos;
	}

	public Paras getParas() {
		return paras;
	}

	public void setParas(Paras paras) {
		this.paras = paras;
	}

	public void setHostHeap(Object hostHeap) {
		this.hostHeap = hostHeap;
	}

	public MidParser getMidParser() {
		return new MidParser(this);
	}

	@Override
	public void commit() throws Throwable {
		if (dbManager != null) {
			dbManager.commit();
		}
	}

	@Override
	public void rollback() throws Throwable {
		if (dbManager != null) {
			dbManager.rollback();
		}
	}

	@Override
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
