// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

import java.util.ArrayList;

/**
 * A template cell: cellIndex counts from 1; sourceType "field" (definition is a column key of
 * tableKey), "const" (definition is the text) or "formula".
 */
public class ExcelCell {

	private final int cellIndex;

	private final String sourceType;

	private final String definition;

	private final String tableKey;

	private int mergedColumnSpan = 1;

	private int mergedRowSpan = 1;

	private ExcelDisplay display;

	public ExcelCell(int cellIndex, String sourceType, String definition, String tableKey) {
		this.cellIndex = cellIndex;
		this.sourceType = sourceType;
		this.definition = definition;
		this.tableKey = tableKey;
	}

	public ExcelCell merge(int columnSpan, int rowSpan) {
		this.mergedColumnSpan = columnSpan;
		this.mergedRowSpan = rowSpan;
		return this;
	}

	public ExcelCell display(ExcelDisplay display) {
		this.display = display;
		return this;
	}

	public int getCellIndex() {
		return cellIndex;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getDefinition() {
		return definition;
	}

	public String getTableKey() {
		return tableKey;
	}

	public int getMergedColumnSpan() {
		return mergedColumnSpan;
	}

	public int getMergedRowSpan() {
		return mergedRowSpan;
	}

	public ExcelDisplay getDisplay() {
		return display;
	}

	public boolean getColumnExpandTarget() {
		return false;
	}

	public String getExpandCaption() {
		return null;
	}

	public Object getExpandValue() {
		return null;
	}

	public ArrayList<ColumnExpandItem> getColumnExpandItems() {
		return new ArrayList<>();
	}
}
