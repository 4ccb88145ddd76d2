// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcelSheet implements Iterable<ExcelRow> {

	private final String name;

	private final List<ExcelRow> rows = new ArrayList<>();

	public ExcelSheet(String name) {
		this.name = name;
	}

	public ExcelSheet add(ExcelRow row) {
		rows.add(row);
		return this;
	}

	public String getName() {
		return name;
	}

	@Override
	public Iterator<ExcelRow> iterator() {
		return rows.iterator();
	}
}
