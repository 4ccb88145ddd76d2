// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import com.vellelia.yes.excel.template.ExcelRow;

import java.util.ArrayList;
import java.util.List;

public class ExcelGroupDetailRow implements IExcelDataRow {

	private final int groupLevel;

	private final String definition;

	private final ExcelRow excelRow;

	public ExcelGroupDetailRow(int groupLevel, String definition, ExcelRow excelRow) {
		this.groupLevel = groupLevel;
		this.definition = definition;
		this.excelRow = excelRow;
	}

	@Override
	public String getType() {
		return "GroupDetail";
	}

	@Override
	public int getRowIndex() {
		return -1;
	}

	public int getGroupLevel() {
		return groupLevel;
	}

	public String getDefinition() {
		return definition;
	}

	public List<IExcelDataRow> getDetailRows() {
		return new ArrayList<>();
	}

	public ExcelRow getExcelRow() {
		return excelRow;
	}
}
