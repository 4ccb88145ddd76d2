// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import java.util.ArrayList;
import java.util.List;

public class ExcelExpandDataRow implements IExcelDataRow {

	private final List<IExcelDataRow> rows = new ArrayList<>();

	@Override
	public String getType() {
		return "Expand";
	}

	@Override
	public int getRowIndex() {
		return rows.isEmpty() ? -1 : rows.get(0).getRowIndex();
	}

	public IExcelDataRow getRow(int index) {
		return rows.get(index);
	}

	public int size() {
		return rows.size();
	}
}
