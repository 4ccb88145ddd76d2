// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.excel.utils;

import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelUtil {

	public static Sheet getSheet(Workbook workbook, String name) {
		Sheet sheet = workbook.getSheet(name);
		return sheet != null ? sheet : workbook.createSheet(name);
	}

	public static Row getRow(Sheet sheet, int rowIndex) {
		Row row = sheet.getRow(rowIndex);
		return row != null ? row : sheet.createRow(rowIndex);
	}

	/**
	 * Widths in characters.
	 */
	public static void setSheetColumnWidth(Sheet sheet, Map<Integer, Integer> widths) {
		for (Map.Entry<Integer, Integer> width : widths.entrySet()) {
			sheet.setColumnWidth(width.getKey(), Math.min(255, width.getValue()) * 256);
		}
	}
}
