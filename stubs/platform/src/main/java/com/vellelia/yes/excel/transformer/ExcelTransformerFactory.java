// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.transformer;

import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yigo.tools.ve.VE;

/**
 * Values are written as they are: no cell has a transformer here.
 */
public class ExcelTransformerFactory {

	public IExcelTransformer getTransformer(VE ve, ExcelCell cell) {
		return null;
	}
}
