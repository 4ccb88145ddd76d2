// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.parser;

import com.vellelia.yes.excel.document.ExcelDetailDataRow;
import com.vellelia.yes.excel.document.ExcelExpandDataRow;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.List;

public class ExcelContext {

	private final DefaultContext context;

	private Document document;

	private DataTable dataTable;

	private int expandCount;

	public ExcelContext(DefaultContext context) {
		this.context = context;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public void setExcelRow(ExcelRow excelRow) {
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	public void setMetaTable(MetaTable metaTable) {
	}

	public void setExcelDetailDataRow(ExcelDetailDataRow row) {
	}

	public void setExcelExpandDataRow(ExcelExpandDataRow row) {
	}

	public void setDetailRows(List<?> rows) {
	}

	public ExcelParser getMidParser() {
		return new ExcelParser();
	}

	public int getExpandCount() {
		return expandCount;
	}

	public void setExpandCount(int expandCount) {
		this.expandCount = expandCount;
	}

	/**
	 * No formula language here.
	 */
	public static class ExcelParser {

		public Object eval(int scope, String formula, ExcelContext context, Object extra) {
			throw new UnsupportedOperationException("Formula is not supported by this stand-in: " + formula);
		}
	}
}
