// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import java.util.HashMap;
import java.util.Map;

/**
 * One data row of a detail table.
 */
public class ExcelDetailDataRow implements IExcelDataRow {

	private final int rowIndex;

	public ExcelDetailDataRow(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public String getType() {
		return "Detail";
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	public Map<String, Integer> getDefinitionMap() {
		return new HashMap<>();
	}
}
