// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.document;

public interface IExcelDataRow {

	/**
	 * "Detail", "Expand" or "GroupDetail".
	 */
	String getType();

	int getRowIndex();
}
