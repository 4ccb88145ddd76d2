// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcelDataTable implements Iterable<IExcelDataRow> {

	private final List<IExcelDataRow> rows = new ArrayList<>();

	public void add(IExcelDataRow row) {
		rows.add(row);
	}

	@Override
	public Iterator<IExcelDataRow> iterator() {
		return rows.iterator();
	}
}
