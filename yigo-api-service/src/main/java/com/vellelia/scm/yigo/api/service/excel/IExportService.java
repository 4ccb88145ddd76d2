/*
 * Contract for exporting a document's data under a filter map and selected condition fields.
 */
package com.vellelia.scm.yigo.api.service.excel;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

/**
 * The single method returns a plain Object and may throw any Throwable, so callers must handle
 * both the result type and failures.
 */
public interface IExportService {
	
	/**
	 *@param context:DefaultContext
	 *@param document:单据
	 *@param cond:filterMap
	 *@param selectfields:选字段
	 *@param fillDataKey：通过扩展定义的key,
	 */
	public Object exportData(DefaultContext context, Document document, FilterMap cond, ConditionParas selectfields, String fillDataKey,
            boolean isAllColsPrint,String name) throws Throwable; 

}
