/*
 * Builds an in-memory workbook holding one number and two formulas, then checks that
 * ExcelUtils.getCellValue returns each formula's computed result as text.
 */
package com.vellelia.scm.yigo.service.poi;

import static org.assertj.core.api.Assertions.assertThat;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * 读取单元格的值：公式单元格按其计算结果读取
 */
class ExcelUtilsTest {

	@Test
	void formulaCellsAreReadByTheirResult() throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row row = sheet.createRow(0);
			row.createCell(0).setCellValue(2);
			row.createCell(1).setCellFormula("A1*3");
			row.createCell(2).setCellFormula("\"a\"&\"b\"");
			// Stores the formula results in the cells, so 2*3 gives 6 and "a"&"b" gives "ab" for
			// the assertions below.
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			// The numeric result 6 comes back as "6", without a decimal part.
			assertThat(ExcelUtils.getCellValue(sheet, 0, 1)).isEqualTo("6");
			assertThat(ExcelUtils.getCellValue(sheet, 0, 2)).isEqualTo("ab");
		}
	}
}
