// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.template;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.exceltemplate.MetaExcelWorkbook;
import com.vellelia.yigo.mid.parser.MidParser;
import com.vellelia.yigo.struct.document.Document;

import java.util.Iterator;

/**
 * The workbook to fill: the template's sheets (no expanded columns here).
 */
public class ExcelWorkbook implements Iterable<ExcelSheet> {

	private final MetaExcelWorkbook metaWorkbook;

	public ExcelWorkbook(MetaDataObject metaDataObject, MetaExcelWorkbook metaWorkbook) {
		this.metaWorkbook = metaWorkbook;
	}

	public void calcExpandColumn(MidParser parser, Document document, MetaDataObject metaDataObject) {
	}

	@Override
	public Iterator<ExcelSheet> iterator() {
		return metaWorkbook.getSheets().iterator();
	}
}
