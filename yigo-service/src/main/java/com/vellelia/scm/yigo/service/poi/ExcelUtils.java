/*
 * Static helpers for reading and writing Apache POI sheets and for looking up export services. The
 * getCell overloads fetch a cell by row and column and create it when it is missing, so
 * setCellValue and getCellValue can address any position. setCellValue picks a numeric or text
 * cell from the Java type of the value, and getCellValue turns a cell back into a String, Date,
 * Boolean or empty string. calcMaxColumnWidth keeps a running per-column maximum width for
 * automatic sizing. getExpService instantiates an export service named in the enhance metadata.
 */
package com.vellelia.scm.yigo.service.poi;

import com.vellelia.scm.yigo.api.service.excel.IExportService;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yes.excel.utils.ExcelUtil;
import com.vellelia.yes.tools.util.ReflectHelper;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaExportService;
import com.vellelia.yigo.meta.enhance.MetaExtExportService;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelUtils
{

	public ExcelUtils()
	{
	}

	public static IExportService getExpService(DefaultContext context, String serviceName) throws Throwable
	{
		// Returns null when the name is null or empty, when there is no enhance metadata or
		// export-service section, or when no entry has that name. Otherwise it instantiates the
		// entry's implementation class through the context's VE.
		IExportService service = null;
		MetaExportService meta = null;
		if (serviceName != null && !serviceName.isEmpty())
		{
			MetaEnhance enhance = context.getVE().getMetaFactory().getEnhance(null);
			if (enhance != null)
			{
				MetaExtExportService extService = enhance.getExtExportService();
				if (extService != null)
				{
					meta = extService.get(serviceName);
				}
			}
		}
		if (meta != null)
		{
			service = (IExportService) ReflectHelper.newInstance(context.getVE(), meta.getImpl());
		}
		return service;
	}

	/**
	 * 获取指定行的单元格，若是该单元格不存在，则新建单元格并返回。
	 * 
	 * @param row
	 *            行
	 * @param colIndex
	 *            列编号
	 * @return
	 */
	public static Cell getCell(Row row, int colIndex)
	{
		return getCell(row, colIndex, CellType.BLANK);
	}

	public static Cell getCell(Row row, int colIndex, CellType cellType)
	{
		// An existing cell is returned unchanged whatever its type, so cellType only applies to a
		// newly created cell.
		Cell cell = row.getCell(colIndex);
		if (cell == null)
		{
			cell = row.createCell(colIndex, cellType);
		}
		return cell;
	}

	/**
	 * 获取指定行的单元格，若是该单元格不存在，则新建单元格并返回。
	 * 
	 * @param sheet
	 *            工作薄
	 * @param rowIndex
	 *            行编号
	 * @param colIndex
	 *            列编号
	 * @return
	 */
	public static Cell getCell(Sheet sheet, int rowIndex, int colIndex)
	{
		return getCell(sheet, rowIndex, colIndex, CellType.BLANK);
	}

	public static Cell getCell(Sheet sheet, int rowIndex, int colIndex, CellType cellType)
	{
		Row row = ExcelUtil.getRow(sheet, rowIndex);
		return getCell(row, colIndex, cellType);
	}

	public static void setCellValue(Sheet sheet, int rowIndex, int colIndex, Object value)
	{
		Cell cell = getCell(sheet, rowIndex, colIndex);
		setCellValue(cell, value);
	}

	public static void setCellValue(Cell cell, Object value)
	{
		// Integer, Long and BigDecimal values are written as numbers when their string form passes
		// StringUtil.isNum, and every other value, null included, is written as text. For example,
		// Integer 5 gives code 1001 and a numeric cell holding 5.0.
		int dataType = getDataType(value);
		String str = TypeConvertor.toString(value);
		switch (dataType)
		{
		case 1002:
			cell.setCellValue(str);
			break;
		case 1001:
		case 1005:
		case 1010:
			if (StringUtil.isNum(str))
			{
				double dValue = TypeConvertor.toDouble(value).doubleValue();
				cell.setCellValue(dValue);
				cell.setCellType(CellType.NUMERIC);
			}
			else
			{
				cell.setCellValue(str);
			}
			break;
		default:
			cell.setCellValue(str);
		}
	}

	/**
	 * The codes are 1001 for Integer, 1010 for Long, 1005 for BigDecimal and 1002 for any other
	 * type or null. Only setCellValue reads them.
	 */
	private static int getDataType(Object value)
	{
		if (value instanceof Integer)
			return 1001;
		if (value instanceof Long)
			return 1010;
		if (value instanceof BigDecimal)
			return 1005;
		return 1002;
	}

	/**
	 * 计算最大列宽(实现自动列宽)。
	 * 
	 * @param cell
	 * @param columnWidth
	 * @param colIndex
	 */
	public static void calcMaxColumnWidth(Cell cell, HashMap<Integer, Integer> columnWidth, int colIndex)
	{
		String value = null;
		// Numeric cells are measured by their double text, so 12 counts as "12.0". All other cells
		// are read as strings.
		if (cell.getCellType() == CellType.NUMERIC)
			value = String.valueOf(cell.getNumericCellValue());
		else
			value = cell.getStringCellValue();
		// Width is the byte length in the platform default charset times 256, POI's unit of 1/256
		// of a character, so "abc" gives 768 and multi-byte characters count wider. The stored
		// result is the larger of this and the earlier width, capped at 64780.
		int width = value.getBytes().length * 256;
		if (columnWidth.containsKey(colIndex))
			width = Math.max(columnWidth.get(colIndex).intValue(), width);
		width = Math.min(64780, width);
		columnWidth.put(colIndex, width);
	}

	public static Object getCellValue(Sheet sheet, int rowIndex, int colIndex)
	{
		// Reading goes through getCell, so an absent cell is created as blank and yields an empty
		// string.
		Cell cell = getCell(sheet, rowIndex, colIndex);
		Object value = null;

		switch (cell.getCellType())
		{
		case STRING:
			value = cell.getStringCellValue();
			break;
		case NUMERIC:
			// Date-formatted numbers come back as java.util.Date, and other numbers come back as
			// the text Excel would display, not as a number.
			if (DateUtil.isCellDateFormatted(cell))
			{
				value = DateUtil.getJavaDate(cell.getNumericCellValue());
			}
			else
			{
				HSSFDataFormatter df = new HSSFDataFormatter();
				value = df.formatCellValue(cell);
			}
			break;
		case FORMULA:
			// Formula cells are read through their cached result, shown as text the way the other
			// cells are formatted (a numeric result included).
			HSSFDataFormatter formulaFormatter = new HSSFDataFormatter();
			formulaFormatter.setUseCachedValuesForFormulaCells(true);
			value = formulaFormatter.formatCellValue(cell);
			break;

		case BOOLEAN:
			value = Boolean.valueOf(cell.getBooleanCellValue());
			break;
		default:
			// Blank, error and any other cell types return an empty string.
			value = "";
		}
		return value;

	}
}
