/*
 * Exports a form's Document to an Excel workbook whose layout comes from a template. exportData
 * builds a virtual workbook from the template metadata and lets ExcelDocumentProcess arrange the
 * data rows. It then walks each sheet's template rows. Fixed rows go through exportFixRow; detail
 * rows go through exportDetailRow, which hands each data row to fillExpandData, fillDetailData or
 * fillGroupData. Most cell writes end in fillCellData, which evaluates the cell, styles it, merges
 * spans and merges repeated group values with the row above. The shared excelContext carries the
 * current row, table and detail row into formula evaluation, so each fill step must set it before
 * cells are evaluated.
 */
package com.vellelia.scm.yigo.service.poi;

import com.vellelia.yes.excel.cmd.normal.ExcelDataUtil;
import com.vellelia.yes.excel.cmd.normal.IExport;
import com.vellelia.yes.excel.document.ExcelDataTable;
import com.vellelia.yes.excel.document.ExcelDetailDataRow;
import com.vellelia.yes.excel.document.ExcelDocumentProcess;
import com.vellelia.yes.excel.document.ExcelExpandDataRow;
import com.vellelia.yes.excel.document.ExcelGroupDetailRow;
import com.vellelia.yes.excel.document.GroupContext;
import com.vellelia.yes.excel.document.IExcelDataRow;
import com.vellelia.yes.excel.parser.ExcelContext;
import com.vellelia.yes.excel.template.ColumnExpandItem;
import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yes.excel.template.ExcelSheet;
import com.vellelia.yes.excel.template.ExcelWorkbook;
import com.vellelia.yes.excel.transformer.ExcelTransformerFactory;
import com.vellelia.yes.excel.transformer.IExcelTransformer;
import com.vellelia.yes.excel.utils.ExcelUtil;
import com.vellelia.yes.meta.i18n.StringTable;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.common.util.FileUtil;
import com.vellelia.yigo.common.util.SimpleStringFormat;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.base.MetaException;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.exceltemplate.MetaExcelWorkbook;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportExcelWithTemplate implements IExport {

	private DefaultContext context = null;
	/**
	 * Evaluation context for template formulas; the fill methods update its row, table and
	 * detail-row state before each cell is evaluated, so its content always reflects the row being
	 * written.
	 */
	private ExcelContext excelContext = null;
	private Document document = null;
	/**
	 * Created fresh in exportData and closed and disposed in its finally block, so each instance
	 * supports one export.
	 */
	private Workbook workBook = null;
	private MetaExcelWorkbook metaWorkbook = null;
	private ExcelWorkbook virtualWorkbook = null;
	private ExcelTransformerFactory transformerFactory = null;
	private ExcelStyleFactory styleFactory = null;
	private String exportFileName = null;

	/**
	 * Only stores the inputs and wraps the context; nothing is read from the template until
	 * exportData runs.
	 */
	public ExportExcelWithTemplate(DefaultContext context, MetaExcelWorkbook metaWorkbook, Document document,
			String exportFileName) throws Throwable {
		super();
		this.context = context;
		this.metaWorkbook = metaWorkbook;
		this.document = document;
		this.exportFileName = exportFileName;
		this.excelContext = new ExcelContext(context);
	}

	@Override
	public FileData exportData() throws Throwable {
		String formKey = this.metaWorkbook.getFormKey();
		MetaForm metaForm = this.context.getVE().getMetaFactory().getMetaForm(formKey);
		MetaDataObject metaDataObject = metaForm.getDataSource().getDataObject();
		// Both contexts get the document so that expressions evaluated through either the mid
		// parser or the Excel context read the same data.
		this.context.setDocument(this.document);
		this.excelContext.setDocument(this.document);
		// 数据导出前处理
		this.virtualWorkbook = new ExcelWorkbook(metaDataObject, this.metaWorkbook);
		// Expand columns are computed on the virtual workbook before ExcelDocumentProcess is given
		// it.
		this.virtualWorkbook.calcExpandColumn(this.context.getMidParser(), this.document, metaDataObject);

		ExcelDocumentProcess excelDocumentProcess = new ExcelDocumentProcess(metaDataObject, this.virtualWorkbook,
				this.document, this.excelContext);
		excelDocumentProcess.process();
		// 将数据填入模板
		ExcelSheet excelSheet = null;
		ExcelRow excelRow = null;
		Sheet sheet = null;
		int rowType = -1;
		String fileName = "";
		ByteArrayOutputStream bos = null;

		// 用SXSSFWorkbook 方式，防止数量较大时出现内存不足，只保留了500行在内存
		this.workBook = new SXSSFWorkbook(500);
		try {
			this.transformerFactory = new ExcelTransformerFactory();
			this.styleFactory = new ExcelStyleFactory(this.workBook);
			// Count of extra sheet rows already written by detail rows on the current sheet; it is
			// reset for each sheet and added to every later template row index.
			int offset = 0;
			HashMap<Integer, Integer> columnWidths = null;

			// 遍历数据导出模式乘生成的结构
			for (Iterator<ExcelSheet> itExeclSheet = this.virtualWorkbook.iterator(); itExeclSheet.hasNext();) {
				// Widest content per zero-based column, gathered while cells are filled and
				// applied once the sheet's rows are done.
				columnWidths = new HashMap<Integer, Integer>();
				excelSheet = itExeclSheet.next();
				sheet = ExcelUtil.getSheet(this.workBook, excelSheet.getName());
				offset = 0;
				for (Iterator<ExcelRow> itExeclRow = excelSheet.iterator(); itExeclRow.hasNext();) {
					excelRow = itExeclRow.next();
					rowType = excelRow.getType();

					// Types 1, 2 and 5 are written once at their template position, and type 3
					// expands into data rows; any other type writes nothing.
					switch (rowType) {
					case 1:
					case 2:
					case 5:
						exportFixRow(document, metaDataObject, sheet, excelRow, offset, columnWidths);
						break;
					case 3:
						offset = exportDetailRow(excelDocumentProcess, document, metaDataObject, sheet, excelRow, offset,
								columnWidths);
						break;
					}
				}

				// 设置列宽
				ExcelUtil.setSheetColumnWidth(sheet, columnWidths);
			}

			IMetaFactory metaFactory = this.context.getVE().getMetaFactory();
			String filePath = com.vellelia.yigo.util.ExcelUtils.getExportFilePath(metaFactory, formKey);
			// With a null or empty exportFileName the form key is used instead; either way the
			// suffix of the template's export path is appended after a dot.
			if (this.exportFileName != null && this.exportFileName.isEmpty() == false) {
				fileName = this.exportFileName + "." + FileUtil.getSuffixName(filePath);
			} else {
				fileName = metaForm.getKey() + "." + FileUtil.getSuffixName(filePath);
			}

			// 下载文件
			bos = new ByteArrayOutputStream();
			this.workBook.write(bos);
			FileData fileData = new FileData();
			fileData.setData(bos.toByteArray());
			fileData.setFileName(fileName);
			return fileData;
		} finally {
			// The workbook is closed and its streaming temp files disposed even when writing
			// fails.
			if (bos != null) {
				bos.close();
			}
			if (workBook != null) {
				workBook.close();
				// 删除流式工作簿的临时文件
				((SXSSFWorkbook) workBook).dispose();
			}
		}
	}

	/**
	 * Writes one sheet row per prepared data row of the template row's table, starting at the
	 * template position, and returns the updated offset. Example: template row 5 (index 4) with
	 * offset 0 and three data rows writes indices 4, 5 and 6, and returns 2. The next template
	 * row, 6, then lands at 6 - 1 + 2 = 7.
	 */
	private int exportDetailRow(ExcelDocumentProcess process, Document document, MetaDataObject metaDataObject,
			Sheet sheet, ExcelRow excelRow, int offset, HashMap<Integer, Integer> columnWidths) throws Throwable {
		this.excelContext.setExcelRow(excelRow);
		String tableKey = excelRow.getTableKey();
		ExcelDataTable excelDataTable = process.getExcelDataTable(tableKey);
		// A table the process did not prepare writes nothing and leaves the offset unchanged.
		if (excelDataTable == null) {
			return offset;
		}

		Row row = null;
		int startRowIndex = excelRow.getRowIndex() - 1;
		DataTable dataTable = document.get(tableKey);
		MetaTable metaTable = metaDataObject.getMetaTable(tableKey);
		this.excelContext.setDataTable(dataTable);
		this.excelContext.setMetaTable(metaTable);
		IExcelDataRow excelDataRow = null;
		String type = null;
		Iterator<IExcelDataRow> itExcelDataRows = excelDataTable.iterator();
		int rowIndex = -1;
		int rowCount = 0;
		// Group context of each written row, keyed by the row's position within this table, so
		// each row can compare its values with the row before it. Position -1 has no entry, so the
		// first row never merges upward.
		HashMap<Integer, GroupContext> groupContextMap = new HashMap<Integer, GroupContext>();
		int groupContextCount = 0;

		while (itExcelDataRows.hasNext()) {
			rowIndex = startRowIndex + offset;
			row = ExcelUtil.getRow(sheet, rowIndex);
			row.setHeightInPoints((short) excelRow.getHeight());
			excelDataRow = itExcelDataRows.next();
			type = excelDataRow.getType();

			// Types other than these three leave the sheet row empty, but the offset still
			// advances.
			if ("Expand".equalsIgnoreCase(type)) {
				fillExpandData(row, (ExcelExpandDataRow) excelDataRow, dataTable, excelRow, metaTable, columnWidths);
			} else if ("Detail".equalsIgnoreCase(type)) {
				fillDetailData(sheet, rowIndex, (ExcelDetailDataRow) excelDataRow, dataTable, excelRow, metaTable,
						columnWidths, groupContextMap, groupContextCount);
			} else if ("GroupDetail".equalsIgnoreCase(type)) {
				fillGroupData(sheet, rowIndex, (ExcelGroupDetailRow) excelDataRow, dataTable, excelRow, metaTable,
						columnWidths, groupContextMap, groupContextCount);
			}
			offset++;
			rowCount++;
			groupContextCount++;
		}
		groupContextMap.clear();

		// The template row itself already occupies one sheet row, so only the rows beyond the
		// first count as extra; an empty table returns the offset unchanged.
		if (rowCount > 0) {
			offset--;
		}
		return offset;
	}

	/**
	 * Writes a group summary row using the group row's own template, not the detail template. Its
	 * context holds only this group's definition at its level. The group's detail rows are placed
	 * in excelContext so formulas on this row can use them.
	 */
	private void fillGroupData(Sheet sheet, int rowIndex, ExcelGroupDetailRow groupDetailDataRow, DataTable dataTable,
			ExcelRow excelRow, MetaTable metaTable, HashMap<Integer, Integer> columnWidths,
			HashMap<Integer, GroupContext> groupContextMap, int groupContextCount) throws Throwable {
		Iterator<ExcelCell> itExcelCell = null;
		ExcelCell excelCell = null;
		GroupContext groupContext = new GroupContext();
		groupContext.addDefinition(groupDetailDataRow.getGroupLevel(), groupDetailDataRow.getDefinition());
		groupContextMap.put(groupContextCount, groupContext);
		GroupContext lastGroupContext = groupContextMap.get(groupContextCount - 1);

		this.excelContext.setDetailRows(groupDetailDataRow.getDetailRows());
		for (itExcelCell = groupDetailDataRow.getExcelRow().iterator(); itExcelCell.hasNext();) {
			excelCell = itExcelCell.next();
			// Cells with index -1 have no sheet column and are skipped.
			if (excelCell.getCellIndex() == -1) {
				continue;
			}
			fillCellData(dataTable, metaTable, sheet, rowIndex, excelCell, columnWidths, groupContext, lastGroupContext);
		}

	}

	/**
	 * Moves the data table cursor to this row, so field cells read through
	 * dataTable.getObject(definition) see its values. Stores the row's definition map in a new
	 * group context, which the next row uses for merge comparison.
	 */
	private void fillDetailData(Sheet sheet, int rowIndex, ExcelDetailDataRow detailDataRow, DataTable dataTable,
			ExcelRow excelRow, MetaTable metaTable, HashMap<Integer, Integer> columnWidths,
			HashMap<Integer, GroupContext> groupContextMap, int groupContextCount) throws Throwable {
		Iterator<ExcelCell> itExcelCell = null;
		ExcelCell excelCell = null;
		this.excelContext.setExcelDetailDataRow(detailDataRow);
		GroupContext groupContext = new GroupContext();
		groupContext.setDefinitionMap(detailDataRow.getDefinitionMap());
		groupContextMap.put(groupContextCount, groupContext);
		GroupContext lastGroupContext = groupContextMap.get(groupContextCount - 1);

		dataTable.setPos(detailDataRow.getRowIndex());
		for (itExcelCell = excelRow.iterator(); itExcelCell.hasNext();) {
			excelCell = itExcelCell.next();
			fillCellData(dataTable, metaTable, sheet, rowIndex, excelCell, columnWidths, groupContext, lastGroupContext);
		}
	}

	/**
	 * Fills one sheet row from a set of data rows. Field cells that are column-expand targets read
	 * the data row matching their expand items; other field cells read the first row. No group
	 * context is recorded, so a row after an expand row never merges upward.
	 */
	private void fillExpandData(Row row, ExcelExpandDataRow expandDataRow, DataTable dataTable, ExcelRow excelRow,
			MetaTable metaTable, HashMap<Integer, Integer> columnWidths) throws Throwable {
		Iterator<ExcelCell> itExcelCell = null;
		ExcelCell excelCell = null;
		Cell cell = null;
		String definition = null;
		IExcelDataRow refRow = null;
		IExcelTransformer transformer = null;
		MetaColumn metaColumn = null;

		for (itExcelCell = excelRow.iterator(); itExcelCell.hasNext();) {
			excelCell = itExcelCell.next();
			definition = excelCell.getDefinition();
			String sourceType = excelCell.getSourceType();
			int colIndex = excelCell.getCellIndex() - 1;
			cell = ExcelUtils.getCell(row, colIndex);
			Object value = null;

			if (sourceType.equalsIgnoreCase("field")) {
				if (excelCell.getColumnExpandTarget()) {
					refRow = this.findRowInExpandRow(dataTable, expandDataRow, excelCell);
				} else {
					refRow = expandDataRow.getRow(0);
				}

				if (refRow != null) {
					metaColumn = metaTable.get(definition);
					// The column key comes from the meta table entry for the definition, and the
					// value is read at the chosen data row's index.
					value = dataTable.getObject(refRow.getRowIndex(), metaColumn.getKey());
					transformer = this.transformerFactory.getTransformer(this.context.getVE(), excelCell);
					if (transformer != null) {
						value = transformer.transform(excelCell, value);
					}
				}
			} else if (sourceType.equalsIgnoreCase("const")) {
				value = definition;
			} else if (sourceType.equalsIgnoreCase("formula")) {
				this.excelContext.setExcelExpandDataRow(expandDataRow);
				value = this.excelContext.getMidParser().eval(0, definition, this.excelContext, null);
			}

			// A missing value, for example when no row matched, leaves the cell unwritten, but the
			// style and width are still applied.
			if (value != null) {
				ExcelUtils.setCellValue(cell, value);
			}
			cell.setCellStyle(this.styleFactory.getCellStyle(excelCell));
			ExcelUtils.calcMaxColumnWidth(cell, columnWidths, colIndex);
		}
	}

	/**
	 * Returns the first data row whose values equal every expand item's key and value, or null if
	 * none matches. With an empty item list the first row matches.
	 */
	private IExcelDataRow findRowInExpandRow(DataTable dataTable, ExcelExpandDataRow expandDataRow,
			ExcelCell excelCell) {
		ExcelDetailDataRow tmpRow = null;
		ColumnExpandItem columnExpandItem = null;
		ArrayList<ColumnExpandItem> columnExpandItems = excelCell.getColumnExpandItems();
		int size = expandDataRow.size();
		for (int i = 0; i < size; i++) {
			tmpRow = (ExcelDetailDataRow) expandDataRow.getRow(i);

			boolean found = true;
			for (Iterator<ColumnExpandItem> it = columnExpandItems.iterator(); it.hasNext();) {
				columnExpandItem = it.next();
				Object value = dataTable.getObject(tmpRow.getRowIndex(), columnExpandItem.getKey());
				if (ExcelDataUtil.equals(columnExpandItem.getValue(), value) == false) {
					found = false;
					break;
				}
			}

			if (found) {
				return tmpRow;
			}
		}
		return null;
	}

	/**
	 * Writes a template row once at its position shifted by the current offset. Each cell reads
	 * its own table by tableKey. No group contexts are passed, so these cells are never
	 * group-merged.
	 */
	private void exportFixRow(Document document, MetaDataObject metaDataObject, Sheet sheet, ExcelRow excelRow,
			int offset, HashMap<Integer, Integer> columnWidths) throws Throwable {
		int rowIndex = excelRow.getRowIndex() - 1 + offset;
		Row row = ExcelUtil.getRow(sheet, rowIndex);
		row.setHeightInPoints((short) excelRow.getHeight());
		Iterator<ExcelCell> itExeclCell = null;
		ExcelCell excelCell = null;
		DataTable dataTable = null;
		MetaTable metaTable = null;
		String tableKey = null;
		this.excelContext.setExcelRow(excelRow);

		for (itExeclCell = excelRow.iterator(); itExeclCell.hasNext();) {
			excelCell = itExeclCell.next();
			tableKey = excelCell.getTableKey();
			metaTable = metaDataObject.getMetaTable(tableKey);
			dataTable = document.get(tableKey);
			fillCellData(dataTable, metaTable, sheet, rowIndex, excelCell, columnWidths, null, null);
		}
	}

	/**
	 * Computes a cell's value from its source type ("field", "const" or "formula"), applies any
	 * transformer and writes it. It then styles and merges spans, records the display value for
	 * group comparison and updates the column width.
	 */
	private void fillCellData(DataTable dataTable, MetaTable metaTable, Sheet sheet, int rowIndex, ExcelCell excelCell,
			HashMap<Integer, Integer> columnWidths, GroupContext groupContext, GroupContext lastGroupContext)
			throws Throwable {
		int colIndex = excelCell.getCellIndex() - 1;
		// Spans are stored as counts including the cell itself, so a single cell gives 0 here.
		int columnSpan = excelCell.getMergedColumnSpan() - 1;
		int rowSpan = excelCell.getMergedRowSpan() - 1;
		String definition = excelCell.getDefinition();

		// Every cell must have a definition, including constant cells; otherwise a MetaException
		// is thrown.
		if (definition == null || definition.equals("")) {
			throw new MetaException(116, SimpleStringFormat
					.format(StringTable.getString(null, "", "TemplateDataobjectNotDefined"), new Object[0]));
		}
		Row row = ExcelUtil.getRow(sheet, rowIndex);
		Cell cell = ExcelUtils.getCell(row, colIndex);
		String sourceType = excelCell.getSourceType();
		Object value = null;

		if (sourceType.equalsIgnoreCase("field")) {
			if (excelCell.getColumnExpandTarget()) {
				// Expand-target header cells show the expand caption when one exists and fall back
				// to the expand value.
				value = excelCell.getExpandCaption() == null ? excelCell.getExpandValue() : excelCell.getExpandCaption();
			} else {
				value = dataTable.getObject(definition);
			}
		} else if (sourceType.equalsIgnoreCase("const")) {
			value = definition;
		} else if (sourceType.equalsIgnoreCase("formula")) {
			value = this.excelContext.getMidParser().eval(0, definition, this.excelContext, null);
			// After evaluation, a SumExpandPortrait formula advances a counter that cycles through
			// its field list. For "SumExpandPortrait({a,b,c})" the list is "a,b,c", three entries,
			// so successive calls move the count 0→1→2 and then reset it to 0.
			String[] formula =  definition.split("\\(") ;
			String functionName = formula[0];
			if("SumExpandPortrait".equalsIgnoreCase(functionName)) {
				int expandCount = this.excelContext.getExpandCount();
				String para1 = formula[1].substring(formula[1].indexOf("{")+1,formula[1].lastIndexOf("}"));  
				String[] expandFieldIndex = para1.split(",");
				// *扩展列数
				if(expandCount < expandFieldIndex.length-1) {
					this.excelContext.setExpandCount(++expandCount); 
				}else {
					//重置扩展列数
					this.excelContext.setExpandCount(0);
				}
			}
		}
		// The transformer applies to every source type, constants and formula results included.
		IExcelTransformer transformer = this.transformerFactory.getTransformer(this.context.getVE(), excelCell);
		if (transformer != null) {
			value = transformer.transform(excelCell, value);
		}

		if (value != null) {
			ExcelUtils.setCellValue(cell, value);
		}

		// 设置分组对象的值
		if (groupContext != null) {
			// Keyed by the one-based cell index, and stored as the string of the transformed
			// value, which is what the next row compares against.
			groupContext.putDisplayValue(excelCell.getCellIndex(), TypeConvertor.toString(value));
		}

		CellStyle cellStyle = this.styleFactory.getCellStyle(excelCell);
		// Every cell in a span gets the style before merging. Example: cell index 3 with column
		// span 2 and row span 1 at row 10 styles columns 2 and 3 and merges rows 10–10, columns
		// 2–3.
		if ((columnSpan > 0) || (rowSpan > 0)) {
			for (int c = 0; c <= columnSpan; c++) {
				for (int r = 0; r <= rowSpan; r++) {
					cell = ExcelUtils.getCell(sheet, rowIndex + r, colIndex + c);
					cell.setCellStyle(cellStyle);
				}
			}

			sheet.addMergedRegion(
					new CellRangeAddress(rowIndex, rowIndex + rowSpan, colIndex, colIndex + columnSpan));
		} else
			cell.setCellStyle(cellStyle);

		// 处理分组相同字段合并的问题
		if (groupContext != null && lastGroupContext != null) {
			// 非常量字段才会分组
			if (!sourceType.equalsIgnoreCase("const")) {
				// 判断是否在分组定义中
				if (groupContext.getGroupLevel(definition) != null) {
					// 分组标识相同时,进行合并
					if (lastGroupContext.getDisplayValue(excelCell.getCellIndex()) != null
							&& TypeConvertor.toString(value)
									.equalsIgnoreCase(lastGroupContext.getDisplayValue(excelCell.getCellIndex()))) {
						mergeWithLineAbove(sheet, rowIndex, colIndex);
					}
				}else {
					// 如果没有在定义类切断FillGroup()分组定义中,检查是否是此函数定义
					String[] formula =  definition.split("\\(") ;
					String functionName = formula[0];
					if("FillGroup".equalsIgnoreCase(functionName)) {
						if (lastGroupContext.getDisplayValue(excelCell.getCellIndex()) != null
								&& TypeConvertor.toString(value)
										.equalsIgnoreCase(lastGroupContext.getDisplayValue(excelCell.getCellIndex()))) {
							mergeWithLineAbove(sheet, rowIndex, colIndex);
						}
					}
					
				}
			}
		}

		// 计算最大列宽
		ExcelUtils.calcMaxColumnWidth(cell, columnWidths, colIndex);

	}

	// 与上一行合并：上一行已在合并区域中时把该区域延长一行，合并区域不能重叠
	private void mergeWithLineAbove(Sheet sheet, int rowIndex, int colIndex) {
		// Searches the regions from the most recent one for a single-column region in this column
		// that ends on the row above. Example: rows 3–4 in column 2 with rowIndex 5 becomes rows
		// 3–5. Without such a region, a new two-row region is added.
		for (int i = sheet.getNumMergedRegions() - 1; i >= 0; i--) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if (region.getLastRow() == rowIndex - 1 && region.getFirstColumn() == colIndex && region.getLastColumn() == colIndex) {
				sheet.removeMergedRegion(i);
				sheet.addMergedRegion(new CellRangeAddress(region.getFirstRow(), rowIndex, colIndex, colIndex));
				return;
			}
		}
		sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex, colIndex, colIndex));
	}
}
