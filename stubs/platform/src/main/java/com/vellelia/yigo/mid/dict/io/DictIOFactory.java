// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.dict.io;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.dict.ItemData;
import com.vellelia.yigo.tools.ve.VE;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat dictionaries (no tree): Enable is a column of the dictionary's main table.
 */
public class DictIOFactory {

	private static final DictIOFactory INSTANCE = new DictIOFactory();

	public static DictIOFactory getInstance() {
		return INSTANCE;
	}

	public IDictIO createDictIO(VE ve, String itemKey) {
		return new IDictIO() {

			@Override
			public void enabledDict(DefaultContext context, String key, List<Long> oids, int enable) throws Throwable {
				String table = context.getVE().getMetaFactory().getDataObject(key).getMainTable().getBindingDBTableName();
				for (Long oid : oids) {
					context.getDBManager().execPrepareUpdate("update " + table + " set Enable=? where OID=?", enable, oid);
				}
			}

			@Override
			public List<ItemData> getChildren(DefaultContext context, String key, ItemData item, int stateMask, Object filter) {
				return new ArrayList<>();
			}

			@Override
			public List<ItemData> getParentID(DefaultContext context, String key, ItemData item) {
				return new ArrayList<>();
			}
		};
	}
}
