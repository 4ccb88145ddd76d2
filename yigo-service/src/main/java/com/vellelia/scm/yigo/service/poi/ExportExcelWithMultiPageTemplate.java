/*
 * Exports a form's document, loaded with the given filter and condition parameters, into a
 * streamed workbook laid out by an Excel template. exportData loads the document, puts tables of
 * mode 0 on their first row and computes expand columns. It then walks sheets and rows: fixed rows
 * (types 1, 2 and 5) go through exportFixRow, and detail rows (type 3) through exportDetailRow and
 * fillDetailData, which write one spreadsheet row per data row. The offset returned for detail
 * rows shifts every later template row down. A per-sheet map of column widths sets the widths once
 * the sheet is done.
 */
package com.vellelia.scm.yigo.service.poi;

import com.vellelia.yes.excel.cmd.normal.IExport;
import com.vellelia.yes.excel.cmd.normal.LoadMultiPageDocument;
import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yes.excel.template.ExcelSheet;
import com.vellelia.yes.excel.template.ExcelWorkbook;
import com.vellelia.yes.excel.transformer.ExcelTransformerFactory;
import com.vellelia.yes.excel.transformer.IExcelTransformer;
import com.vellelia.yes.excel.utils.ExcelUtil;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.common.util.FileUtil;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.exceltemplate.MetaExcelWorkbook;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportExcelWithMultiPageTemplate implements IExport {

	private DefaultContext context = null;
	
	/**
	 * Loaded in exportData and also set on the context; fixed rows read the current rows of its
	 * tables.
	 */
	private Document document = null;
	
	private Workbook workBook = null;
	
	private MetaExcelWorkbook metaWorkbook = null; 
	
	/**
	 * Template model whose expand columns are computed against the loaded document.
	 */
	private ExcelWorkbook virtualWorkbook = null;

	/**
	 * Created for each export; getTransformer can return null, in which case a cell's raw value is
	 * written.
	 */
	private ExcelTransformerFactory transformerFactory = null;
	
	/**
	 * Built on workBook, since POI cell styles belong to a single workbook.
	 */
	private ExcelStyleFactory styleFactory = null;
	
	//过滤条件
	private FilterMap filterMap = null;
	
	//条件参数
	private ConditionParas condParameters = null;
	
	private String exportFileName = null;
	
	/**
	 * Only stores its arguments; all loading happens in exportData.
	 */
	public ExportExcelWithMultiPageTemplate(DefaultContext context,MetaExcelWorkbook metaWorkbook,FilterMap filterMap,ConditionParas condParameters,String exportFileName){
		this.context = context;
		this.metaWorkbook = metaWorkbook;
		this.filterMap = filterMap;
		this.condParameters = condParameters;
		this.exportFileName = exportFileName;
	}

	/**
	 * Returns the workbook as bytes, named after exportFileName, or the form key when that is null
	 * or empty, plus the suffix of the configured export path.
	 */
	@Override
	public FileData exportData() throws Throwable {
		String formKey = this.metaWorkbook.getFormKey();
		MetaForm metaForm = context.getVE().getMetaFactory().getMetaForm(formKey);
		MetaDataObject metaDataObject = metaForm.getDataSource().getDataObject();
		LoadMultiPageDocument loadMultiPageDocument = new LoadMultiPageDocument(this.context,this.filterMap,this.condParameters);
		this.document = loadMultiPageDocument.reloadDocument(metaForm);
		// The context holds the loaded document while formula cells are evaluated through its
		// parser.
		this.context.setDocument(this.document);
		for(MetaTable metaTable : metaDataObject.getTableCollection()){
			// A mode 0 table is moved to its first row, which fixed-row field cells then read;
			// detail rows walk their own tables.
			if(metaTable.getTableMode() == 0){
				this.document.get(metaTable.getKey()).first();
			}
		}
		this.virtualWorkbook = new ExcelWorkbook(metaDataObject,this.metaWorkbook);
		// Expansion is computed from the loaded document, so it must follow the load.
		this.virtualWorkbook.calcExpandColumn(this.context.getMidParser(),
				this.document, metaDataObject);
		// Keeps a window of 500 rows in memory and flushes older ones to temporary files, which
		// dispose removes in the finally block.
		this.workBook = new SXSSFWorkbook(500);
		this.transformerFactory = new ExcelTransformerFactory();
		this.styleFactory = new ExcelStyleFactory(this.workBook);
		HashMap<Integer,Integer> columnWidths = null;
		ExcelSheet excelSheet = null;
		ExcelRow excelRow = null;
		Sheet sheet = null;
		int rowType = -1;
		String fileName = "";
		ByteArrayOutputStream bos = null;
		try{
			Iterator<ExcelSheet> itExeclSheet = this.virtualWorkbook.iterator();
			while (itExeclSheet.hasNext()) {
				// Widths are tracked per sheet and applied after that sheet's rows are written.
				columnWidths = new HashMap<Integer,Integer>();
				excelSheet = itExeclSheet.next();
				sheet = ExcelUtil.getSheet(this.workBook, excelSheet.getName());
				// Counts the extra rows that detail rows have inserted so far on this sheet; it
				// restarts at 0 for each sheet.
				int offset = 0;
				Iterator<ExcelRow> itExeclRow = excelSheet.iterator();
				while (itExeclRow.hasNext()) {
					excelRow = itExeclRow.next();
					rowType = excelRow.getType();
					// Row types other than 1, 2, 3 and 5 are skipped and write nothing.
					switch(rowType){
					case 1:
					case 2:
					case 5:
						this.exportFixRow(this.document,metaDataObject,sheet,excelRow,offset,columnWidths);
						break;
					// 明细行
					case 3:
						offset = this.exportDetailRow(this.document,metaDataObject, sheet, excelRow, offset,columnWidths);
						break;
					}
				}
				ExcelUtil.setSheetColumnWidth(sheet, columnWidths);	
			}
			IMetaFactory metaFactory = context.getVE().getMetaFactory();
			String filePath = com.vellelia.yigo.util.ExcelUtils.getExportFilePath(metaFactory, formKey);
			if((this.exportFileName != null)&&!this.exportFileName.isEmpty()){
				fileName = this.exportFileName + "." + FileUtil.getSuffixName(filePath);
			}else{
				fileName = metaForm.getKey() + "." + FileUtil.getSuffixName(filePath);
			}
			bos = new ByteArrayOutputStream();
			this.workBook.write(bos);
			FileData fileData = new FileData();
			fileData.setData(bos.toByteArray());
			fileData.setFileName(fileName);
			return fileData;
		}finally{
			if(bos != null){
				bos.close();
			}
			// 关闭工作簿并删除流式工作簿的临时文件
			this.workBook.close();
			((SXSSFWorkbook) this.workBook).dispose();
		}
	}

	
	
	
	/**
	 * Writes one row per data row, starting at the template row shifted by offset, and returns the
	 * old offset plus the rows written minus one, since the first row takes the template row's
	 * place. Example: template row 5 (index 4) with offset 0 and three data rows writes indexes 4,
	 * 5 and 6 and returns 2, so template row 6 lands at index 7. A missing or empty table leaves
	 * offset unchanged.
	 */
	private int exportDetailRow(Document document,MetaDataObject metaDataObject,Sheet sheet,ExcelRow excelRow, int offset,HashMap<Integer,Integer> columnWidths) throws Throwable {
		String tableKey = excelRow.getTableKey();
		DataTable dataTable = document.get(tableKey);
		if(dataTable == null){
			return offset;
		}
		Row row = null;
		int startRowIndex = excelRow.getRowIndex() - 1;
		MetaTable metaTable = metaDataObject.getMetaTable(tableKey);
		int rowCount = 0;
		dataTable.beforeFirst();
		while (dataTable.next(true)) {
			int rowIndex = startRowIndex + offset;
			row = ExcelUtil.getRow(sheet, rowIndex);
			row.setHeightInPoints((short) excelRow.getHeight());
			this.fillDetailData(row, dataTable, excelRow, metaTable,columnWidths);
			offset++;
			rowCount++;
		}
		if(rowCount > 0){
			offset--;
		}
		
		return offset;
	}
	
	
	/**
	 * Fills one spreadsheet row from the data table's current row. Field cells read the column
	 * named by the definition, const cells use the definition text, formula cells evaluate it, and
	 * other source types start from null. A transformer, if present, reshapes the value; a null
	 * value leaves the cell empty, but the cell still gets its style and counts toward the column
	 * width.
	 */
	private void fillDetailData(Row row,DataTable dataTable,ExcelRow excelRow,MetaTable metaTable,HashMap<Integer,Integer> columnWidths) throws Throwable{
		Iterator<ExcelCell> itExcelCell = null;
		ExcelCell excelCell = null;
		Cell cell = null;
		String definition = null;
		IExcelTransformer transformer = null;
		
		itExcelCell = excelRow.iterator();
		while (itExcelCell.hasNext()) {
			excelCell = itExcelCell.next();
			
			definition = excelCell.getDefinition();
			
			String sourceType = excelCell.getSourceType();
			int colIndex = excelCell.getCellIndex() - 1;
			cell = ExcelUtils.getCell(row, colIndex);
			Object value = null;
			if(sourceType.equalsIgnoreCase("field")){
				value = dataTable.getObject(definition);
			}else if(sourceType.equalsIgnoreCase("const")){
				value = definition;
			}else if(sourceType.equalsIgnoreCase("formula")){
				value = this.context.getMidParser().eval(0, definition);
			}
			transformer = this.transformerFactory.getTransformer(this.context.getVE(), excelCell);
			if(transformer != null){
				value = transformer.transform(excelCell, value);
			}
			if(value != null){
				ExcelUtils.setCellValue(cell, value);
			}
			cell.setCellStyle(this.styleFactory.getCellStyle(excelCell));
			ExcelUtils.calcMaxColumnWidth(cell, columnWidths, colIndex);
		}
	}
	
	/**
	 * Writes a fixed template row at its index shifted by offset. A field cell shows the expand
	 * caption when it is a column expand target; otherwise it shows the value in the current row
	 * of the cell's own table.
	 */
	private void exportFixRow(Document document,MetaDataObject metaDataObject,Sheet sheet,ExcelRow excelRow,int offset,HashMap<Integer,Integer> columnWidths) throws Throwable{
		int rowIndex = excelRow.getRowIndex() - 1 + offset;
		Row row = ExcelUtil.getRow(sheet, rowIndex);
		row.setHeightInPoints((short) excelRow.getHeight());
		Cell cell = null;
		ExcelCell excelCell = null;
		String tableKey = null;
		DataTable dataTable = null;
		IExcelTransformer transformer = null;
		Iterator<ExcelCell> itExeclCell = excelRow.iterator();
		while(itExeclCell.hasNext()){
			excelCell = itExeclCell.next();
			int colIndex = excelCell.getCellIndex() - 1;
			// Spans are stored as counts, so subtracting one gives the extra columns and rows
			// beyond this cell.
			int columnSpan = excelCell.getMergedColumnSpan() - 1;
			int rowSpan = excelCell.getMergedRowSpan() - 1;
			String definition = excelCell.getDefinition();
			cell = ExcelUtils.getCell(row, colIndex);
			String sourceType = excelCell.getSourceType();
			Object value = null;
			if(sourceType.equalsIgnoreCase("field")){
				if(excelCell.getColumnExpandTarget()){
					value = excelCell.getExpandCaption();
				}else{
					tableKey = excelCell.getTableKey();
					dataTable = document.get(tableKey);
					value = dataTable.getObject(definition);
				}
			}else if(sourceType.equalsIgnoreCase("const")){
				value = definition;
			}else if(sourceType.equalsIgnoreCase("formula")){
				value = this.context.getMidParser().eval(0, definition);
			}
			transformer = this.transformerFactory.getTransformer(this.context.getVE(), excelCell);
			if(transformer != null){
				value = transformer.transform(excelCell, value);
			}
			if(value != null){
				ExcelUtils.setCellValue(cell, value);
			}
			CellStyle cellStyle = this.styleFactory.getCellStyle(excelCell);
			// Styles every cell of the merged area before merging it. For example, a cell at row
			// index 0 and column index 1 spanning 3 columns and 2 rows merges rows 0 to 1 and
			// columns 1 to 3.
			if((columnSpan > 0) || (rowSpan > 0)){
				for(int c = 0; c <= columnSpan; c ++){
					for(int r = 0; r <= rowSpan; r++){
						cell = ExcelUtils.getCell(sheet, rowIndex + r, colIndex + c);
						cell.setCellStyle(cellStyle);
					}
				}
				sheet.addMergedRegion(new CellRangeAddress(rowIndex,rowIndex + rowSpan,colIndex,colIndex + columnSpan));	
			}else{
				cell.setCellStyle(cellStyle);
			}
			ExcelUtils.calcMaxColumnWidth(cell, columnWidths, colIndex);
		}
	}
}
