// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.cmd.normal;

import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

/**
 * Loads a form's document again: the main table's row of the filter's OID (all rows when the OID
 * is not set), the other tables by SOID.
 */
public class LoadMultiPageDocument {

	private final DefaultContext context;

	private final FilterMap filterMap;

	public LoadMultiPageDocument(DefaultContext context, FilterMap filterMap, ConditionParas conditionParas) {
		this.context = context;
		this.filterMap = filterMap;
	}

	public Document reloadDocument(MetaForm metaForm) throws Throwable {
		return LoadData.load(context, metaForm.getDataSource().getDataObject(), filterMap == null ? -1 : filterMap.getOID(), true);
	}
}
