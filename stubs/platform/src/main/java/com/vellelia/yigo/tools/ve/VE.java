// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.ve;

import com.vellelia.yes.mid.base.DSNItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.tools.dict.DictCache;
import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;

public class VE {

	private final IMetaFactory metaFactory;

	private final DSNItem dsn;

	private final Env env = new Env();

	private String clientID;

	public VE(IMetaFactory metaFactory, DSNItem dsn) {
		this.metaFactory = metaFactory;
		this.dsn = dsn;
	}

	public IMetaFactory getMetaFactory() {
		return metaFactory;
	}

	/**
	 * Null when the server runs without a database.
	 */
	public DSNItem getDSN() {
		return dsn;
	}

	public Env getEnv() {
		return env;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public IDictCacheProxy getDictCache() {
		return new DictCache(this);
	}
}
