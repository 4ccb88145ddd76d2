// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.transformer;

import com.vellelia.yes.excel.template.ExcelCell;

public interface IExcelTransformer {

	Object transform(ExcelCell cell, Object value) throws Throwable;
}
