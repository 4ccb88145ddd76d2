// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.exceltemplate;

import com.vellelia.yes.excel.template.ExcelSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * An Excel template for a form: sheets of rows of cells.
 */
public class MetaExcelWorkbook {

	private final String formKey;

	private final List<ExcelSheet> sheets = new ArrayList<>();

	public MetaExcelWorkbook(String formKey) {
		this.formKey = formKey;
	}

	public String getFormKey() {
		return formKey;
	}

	public MetaExcelWorkbook add(ExcelSheet sheet) {
		sheets.add(sheet);
		return this;
	}

	public List<ExcelSheet> getSheets() {
		return sheets;
	}
}
