// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.dict;

import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.dict.ItemData;
import com.vellelia.yigo.tools.ve.VE;

import java.util.List;

/**
 * Dictionaries read straight from the main table of the data object of the same key; nothing is
 * cached. Items match on a column value (Enable is not checked).
 */
public class DictCache implements IDictCacheProxy {

	private final VE ve;

	public DictCache(VE ve) {
		this.ve = ve;
	}

	private Item find(String itemKey, String where, Object value) throws Throwable {
		MetaTable table = ve.getMetaFactory().getDataObject(itemKey).getMainTable();
		DefaultContext context = new DefaultContext(ve);
		try {
			DataTable rows = context.getDBManager().execPrepareQuery(
					"select OID from " + table.getBindingDBTableName() + " where " + where, value);
			return rows.first() ? new Item(itemKey, rows.getLong("OID")) : null;
		} finally {
			context.close();
		}
	}

	@Override
	public Item locate(String itemKey, String fieldKey, Object value, Object filter, Object root, int stateMask,
			Object filterValues, Object context) throws Throwable {
		MetaTable table = ve.getMetaFactory().getDataObject(itemKey).getMainTable();
		return find(itemKey, table.get(fieldKey).getBindingDBColumnName() + "=?", value);
	}

	@Override
	public Item locate(String itemKey, String column, String text, com.vellelia.yigo.tools.dict.IItemFilter filter,
			ItemData root, int stateMask, String formKey, String fieldKey) throws Throwable {
		return locate(itemKey, column, (Object) text, filter, root, stateMask, null, null);
	}

	@Override
	public Item locate2(String itemKey, String displayColumns, String text, com.vellelia.yigo.tools.dict.IItemFilter filter,
			ItemData root, int stateMask, String formKey, String fieldKey) throws Throwable {
		for (String column : displayColumns.split(",")) {
			Item item = locate(itemKey, column.trim(), (Object) text, filter, root, stateMask, null, null);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	@Override
	public Item getItem(String itemKey, long oid) throws Throwable {
		return find(itemKey, "OID=?", oid);
	}

	@Override
	public void updateCache(String itemKey, long oid) {
	}

	@Override
	public void refreshItems(String itemKey, List<Long> oids) {
	}
}
