// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A template row: type 1/2/5 fixed (head, foot), 3 detail (one row per row of its table);
 * rowIndex counts from 1.
 */
public class ExcelRow implements Iterable<ExcelCell> {

	private final int type;

	private final int rowIndex;

	private final String tableKey;

	private final int height;

	private final List<ExcelCell> cells = new ArrayList<>();

	public ExcelRow(int type, int rowIndex, String tableKey, int height) {
		this.type = type;
		this.rowIndex = rowIndex;
		this.tableKey = tableKey;
		this.height = height;
	}

	public ExcelRow add(ExcelCell cell) {
		cells.add(cell);
		return this;
	}

	public int getType() {
		return type;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public String getTableKey() {
		return tableKey;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public Iterator<ExcelCell> iterator() {
		return cells.iterator();
	}
}
