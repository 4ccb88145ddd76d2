// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import com.vellelia.yes.excel.parser.ExcelContext;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yes.excel.template.ExcelSheet;
import com.vellelia.yes.excel.template.ExcelWorkbook;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.HashMap;
import java.util.Map;

/**
 * For every detail row (type 3) of the workbook, one Detail data row per row of its table.
 */
public class ExcelDocumentProcess {

	private final ExcelWorkbook workbook;

	private final Document document;

	private final Map<String, ExcelDataTable> tables = new HashMap<>();

	public ExcelDocumentProcess(MetaDataObject metaDataObject, ExcelWorkbook workbook, Document document,
			ExcelContext context) {
		this.workbook = workbook;
		this.document = document;
	}

	public void process() {
		for (ExcelSheet sheet : workbook) {
			for (ExcelRow row : sheet) {
				DataTable dataTable = row.getType() == 3 ? document.get(row.getTableKey()) : null;
				if (dataTable != null && !tables.containsKey(row.getTableKey())) {
					ExcelDataTable table = new ExcelDataTable();
					for (int i = 0; i < dataTable.size(); i++) {
						table.add(new ExcelDetailDataRow(i));
					}
					tables.put(row.getTableKey(), table);
				}
			}
		}
	}

	public ExcelDataTable getExcelDataTable(String tableKey) {
		return tables.get(tableKey);
	}
}
