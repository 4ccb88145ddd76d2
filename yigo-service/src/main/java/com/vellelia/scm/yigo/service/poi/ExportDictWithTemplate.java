/*
 * Exports every permitted record of one dictionary into a workbook laid out by an Excel template.
 * The constructor resolves the export form, whose data object key names the dictionary. exportData
 * then queries the record OIDs, filtered by the operator's dictionary rights and sorted by the
 * table's sort columns. It loads each record as a document, and prepareSingleData and prepareData
 * append its converted Code, Name, NodeType and ParentID values to four instance lists. Only after
 * every record is collected does it walk the template's sheets, rows and cells, where fillData
 * writes a constant once or a whole list down the cell's column.
 */
package com.vellelia.scm.yigo.service.poi;

import com.vellelia.yes.excel.cmd.normal.ExportComponentInfo;
import com.vellelia.yes.excel.cmd.normal.ExportExcelParas;
import com.vellelia.yes.excel.cmd.normal.IExport;
import com.vellelia.yes.excel.cmd.normal.LoadMultiPageDocument;
import com.vellelia.yes.excel.datatransfer.DataTransferUtil;
import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yes.excel.template.ExcelSheet;
import com.vellelia.yes.excel.template.ExcelWorkbook;
import com.vellelia.yes.excel.utils.ExcelUtil;
import com.vellelia.yes.mid.connection.dbmanager.NormalQueryArguments;
import com.vellelia.yes.mid.connection.dbmanager.PsPara;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.OperatorRightsUtil;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.common.util.FileUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.exceltemplate.MetaExcelWorkbook;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.struct.document.FilterMap;
import com.vellelia.yigo.tools.ve.VE;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.json.JSONObject;

public class ExportDictWithTemplate implements IExport {

	
	
	private DefaultContext context = null;
		
	/**
	 * Data object key of the export form; getDictSql queries this dictionary's main table and
	 * checks the operator's rights on it.
	 */
	private String itemKey = null;
	
	/**
	 * Output workbook, created in exportData and closed and disposed in its finally block.
	 */
	private Workbook workBook = null;
	
	private MetaExcelWorkbook metaWorkbook = null; 
	
	/**
	 * Template model of sheets, rows and cells, built from metaWorkbook and the template form's
	 * data object; it drives the fill loop.
	 */
	private ExcelWorkbook virtualWorkbook = null;

	
	/**
	 * Base name of the result file; when null or empty, the template form's key is used instead.
	 */
	private String exportFileName = null;
	
	/**
	 * Per-table column lists and component info of metaForm, which prepareData uses to pick and
	 * convert values.
	 */
	private ExportExcelParas paras = null;
	
	/**
	 * Form named by exportFormKey; each record is reloaded through it, while the template's own
	 * form supplies the tables that are read.
	 */
	private MetaForm metaForm = null;
	
	/**
	 * Converted Code values in query order, one for each data row whose column list holds Code;
	 * the next three lists are filled the same way for their keys.
	 */
	private ArrayList<String> codeList = new ArrayList<String>();
	
	private ArrayList<String> nameList = new ArrayList<String>();
	
	private ArrayList<String> nodeTypeList = new ArrayList<String>();
	
	private ArrayList<String> parentIDList = new ArrayList<String>();
	/**
	 * Resolves the export form once; its data object key becomes itemKey, and its metadata seeds
	 * paras.
	 */
	public ExportDictWithTemplate(DefaultContext context,MetaExcelWorkbook metaWorkbook,String exportFormKey,String exportFileName)throws Throwable{
		this.context = context;
		this.metaWorkbook = metaWorkbook;
		this.exportFileName = exportFileName;
		IMetaFactory metaFactory = context.getVE().getMetaFactory();
		this.metaForm = metaFactory.getMetaForm(exportFormKey);
		this.itemKey = this.metaForm.getDataSource().getDataObject().getKey();
		this.paras = new ExportExcelParas(context,this.metaForm);
	}
	/**
	 * Runs two phases in order: it first gathers the values of every permitted record into the
	 * lists, then fills the template and serializes the workbook to bytes.
	 */
	@Override
	public FileData exportData() throws Throwable {
		ResultSet rs = null;
		PsPara psPara = null;
		ExcelSheet excelSheet = null;
		ExcelRow excelRow = null;
		Sheet sheet = null;
		ByteArrayOutputStream bos = null;
		try{
			String formKey = this.metaWorkbook.getFormKey();
			// The template's form can differ from metaForm; its data object decides which tables
			// are read from each loaded record and shapes the virtual workbook.
			MetaForm metaForm = context.getVE().getMetaFactory().getMetaForm(formKey);
			MetaDataObject metaDataObject = metaForm.getDataSource().getDataObject();
			IDBManager dbm = this.context.getDBManager();	
			
			this.virtualWorkbook = new ExcelWorkbook(metaDataObject,this.metaWorkbook);
			
			// The template is filled column by column, each column running down all records, so
			// every row stays in memory (no flushing window) until the workbook is written.
			this.workBook = new SXSSFWorkbook(-1);
			// The query returns only OIDs; each record is then loaded in full, in the query's sort
			// order, so the lists follow that order.
			PrepareSQL prepareSQL = getDictSql(this.context,this.itemKey);
			psPara = new PsPara(dbm.preparedQueryStatement(prepareSQL.getSQL()), prepareSQL.getSQL());
			rs = dbm.executeQuery(psPara, new NormalQueryArguments(prepareSQL.getPrepareValues().toArray()));
			while(rs.next()){
				// The first column is the OID column selected by getDictSql.
				Long OID = TypeConvertor.toLong(rs.getObject(1));
				// Each record is loaded in a new DefaultContext built from the shared one.
				this.prepareSingleData(new DefaultContext(this.context), OID, metaDataObject);
			}

			IMetaFactory metaFactory = context.getVE().getMetaFactory();
			Iterator<ExcelSheet> itExeclSheet = this.virtualWorkbook.iterator();
			
			
			while (itExeclSheet.hasNext()) {
				// Created fresh for each sheet, so fillData's per-column next-row positions do not
				// carry over from one sheet to another.
				JSONObject rowIndexAndColIndex = new JSONObject();
				
				excelSheet = itExeclSheet.next();
				sheet = ExcelUtil.getSheet(this.workBook, excelSheet.getName());
				
				int offset = 0;
				Iterator<ExcelRow> itExeclRow = excelSheet.iterator();
				while (itExeclRow.hasNext()) {
					excelRow = itExeclRow.next();
					
					// offset stays 0 here, so a template row maps to its 1-based index minus one.
					int rowIndex = excelRow.getRowIndex() - 1 + offset;
					Row row = ExcelUtil.getRow(sheet, rowIndex);
					
					ExcelCell excelCell = null;
					Iterator<ExcelCell> itExeclCell = excelRow.iterator();
					while (itExeclCell.hasNext()) {
						excelCell = itExeclCell.next();
						String sourceType = excelCell.getSourceType();
						int colIndex = excelCell.getCellIndex() - 1;
						row = ExcelUtil.getRow(sheet, rowIndex);
						Cell cell = ExcelUtils.getCell(row, colIndex);
						
						this.fillData(sheet, cell,excelCell.getDefinition(), sourceType, rowIndexAndColIndex);
					}
					
				}
				
			}
			// Only the suffix of the configured export path is used; for example, a form key Goods
			// and a path ending in .xlsx give Goods.xlsx.
			String filePath = com.vellelia.yigo.util.ExcelUtils.getExportFilePath(metaFactory, metaForm.getKey());
			String fileName = null;
			if((this.exportFileName != null)&&!this.exportFileName.isEmpty()){
				fileName = this.exportFileName + "." + FileUtil.getSuffixName(filePath);
			}else{
				fileName = metaForm.getKey() +  "." + FileUtil.getSuffixName(filePath);
			}
			bos = new ByteArrayOutputStream();
			this.workBook.write(bos);
			FileData fileData = new FileData();
			fileData.setData(bos.toByteArray());
			fileData.setFileName(fileName);
			
			return fileData;
			
		}finally{
			// Each resource is checked for null because a failure can happen before it was
			// created.
			if(bos != null){
				bos.close();
			}
			if(this.workBook != null){
				this.workBook.close();
				// 删除流式工作簿的临时文件
				((SXSSFWorkbook) this.workBook).dispose();
			}
			if(rs != null){
				rs.close();
			}
			if(psPara != null){
				psPara.close();
			}
			
		}	
	}
	
	
	/**
	 * Writes one template cell's content into its column. A const cell writes its text once; a
	 * Code, Name, NodeType or ParentID cell writes the whole matching list downward; any other
	 * field writes nothing. Example: a const header in A1 and Code in A2 with three codes put the
	 * header at row 0 and store next row 1, then write the codes at rows 1 to 3 and store 4.
	 */
	private void fillData(Sheet sheet, Cell cell ,String definition,String sourceType,JSONObject rowIndexAndColIndex){
		int rowIndex = cell.getRowIndex();
		int colIndex = cell.getColumnIndex();
		// rowIndexAndColIndex 记录每列下一个要写入的行号
		Iterator<String> it = rowIndexAndColIndex.keys();
		// If this column was already written on the sheet, the stored position replaces the
		// template row, so later cells in the same column append below earlier output.
		while(it.hasNext()){
			String keyColIndex = it.next();
			if(colIndex == TypeConvertor.toInteger(keyColIndex)){
				rowIndex = rowIndexAndColIndex.getInt(keyColIndex);
			}
		}
		if(sourceType.equalsIgnoreCase("const")){
			ExcelUtils.setCellValue(sheet, rowIndex, colIndex, definition);
			rowIndex++;
		}else{
			if(definition.equals("Code")){
				for(int i=0; i<this.codeList.size(); i++){
					String code = this.codeList.get(i);
					ExcelUtils.setCellValue(sheet, rowIndex, colIndex, code);
					rowIndex++;
				}
			}else if(definition.equals("Name")){
				for(int i=0; i<this.nameList.size(); i++){
					String name = this.nameList.get(i);
					ExcelUtils.setCellValue(sheet, rowIndex, colIndex, name);
					rowIndex++;
				}	
			}else if(definition.equals("NodeType")){
				for(int i=0; i<this.nodeTypeList.size(); i++){
					String nodeType = this.nodeTypeList.get(i);
					ExcelUtils.setCellValue(sheet, rowIndex, colIndex, nodeType);
					rowIndex++;
				}
			}else if(definition.equals("ParentID")){
				for(int i=0; i<this.parentIDList.size(); i++){
					String parentID = this.parentIDList.get(i);
					ExcelUtils.setCellValue(sheet, rowIndex, colIndex, parentID);
					rowIndex++;
				}
			}
			
		}
		// Positions are stored as strings, and getInt on a later call reads them back as numbers.
		rowIndexAndColIndex.put(TypeConvertor.toString(colIndex), TypeConvertor.toString(rowIndex));
		
	}
	
	/**
	 * Builds a select of the OID column from the dictionary's main table, adding a rights filter
	 * and the sort clause; its only parameter values are those of the rights subquery.
	 */
	private PrepareSQL getDictSql(DefaultContext context,String itemKey)throws Throwable{
		VE ve = context.getVE();
		IMetaFactory metaFactory = ve.getMetaFactory();
		MetaDataObject dataObject = metaFactory.getDataObject(itemKey);
		MetaTable mainTable = dataObject.getMainTable();
		String oidColumnName = mainTable.getOIDColumn().getBindingDBColumnName();
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append(oidColumnName);
		sb.append(" from ");
		sb.append(mainTable.getBindingDBTableName());
		List<Object> values = new ArrayList<Object>();
		IRightsProvider operatorRights = RightsProviderFactory.getInstance().newRightsProvider(context); 
		// An operator with all rights on the dictionary gets no WHERE clause; otherwise OIDs are
		// limited to the rights subquery, and its prepared values become the query's values.
		if(!operatorRights.getDictRights(itemKey).hasAllRights()){
			PrepareSQL rightsSQL = OperatorRightsUtil.getDictRightSQL(ve, itemKey);
			// A null rights SQL leaves the query unfiltered.
			if(rightsSQL != null){
				sb.append(" where " + oidColumnName + " IN (" + rightsSQL.getSQL() + ")");
				values.addAll(rightsSQL.getPrepareValues());
			}
		}
		String orderBy = getOrderBySQL(mainTable);
		sb.append(" order by ");
		sb.append(orderBy);
		
		
		PrepareSQL prepareSQL = new PrepareSQL();
		prepareSQL.setSQL(sb.toString());
		prepareSQL.addAllValue(values);
		return prepareSQL;
	}
	
	/**
	 * Every column entry is prefixed with a comma, and the leading comma is stripped at the end.
	 * For example, Code with sort 1 then Name with sort 2 build ",CODE,NAME Desc" and return
	 * "CODE,NAME Desc", using binding column names. Columns with other sort values are skipped.
	 */
	private String getOrderBySQL(MetaTable metaTable){
		StringBuffer sb = new StringBuffer();
		for(MetaColumn metaColumn : metaTable){
			int sort = metaColumn.getSort();
			// 1:升序 2:降序
			switch (sort) {
			case 1:
				sb.append(",");
				sb.append(metaColumn.getBindingDBColumnName());
				break;
			case 2:
				sb.append(",");
				sb.append(metaColumn.getBindingDBColumnName());
				sb.append(" Desc");
				break;
			}
		}
		// 未设置排序列时按 TLeft 排序
		if(sb.length() == 0){
			// TLeft is looked up by key on the table; this fallback keeps the clause from being
			// empty before the first character is cut.
			MetaColumn metaColumn = metaTable.get("TLeft");
			sb.append(",");
			sb.append(metaColumn.getBindingDBColumnName());
		}
		return sb.toString().substring(1);
	}
	
	/**
	 * Loads one record of metaForm by OID and passes every table of the template's data object to
	 * prepareData; the document is closed even if collecting fails.
	 */
	private void prepareSingleData(DefaultContext context,long OID,MetaDataObject metaDataObject) throws Throwable{
		FilterMap filterMap = new FilterMap();
		filterMap.setOID(OID);
		// No condition parameters are passed; the OID in the filter alone picks the record.
		LoadMultiPageDocument loadMultiPageDocument = new LoadMultiPageDocument(context, filterMap, null);
		Document exportDocument = loadMultiPageDocument.reloadDocument(this.metaForm);
		try{
			MetaTable metaTable = null;
			Iterator<MetaTable> itTables = metaDataObject.getTableCollection().iterator();
			while(itTables.hasNext()){
				metaTable = itTables.next();
				this.prepareData(context, metaTable, exportDocument);
				
			}
		}finally{
			if(exportDocument != null){
				exportDocument.close();
			}
		}
		
			
	}
	
	
	
	/**
	 * For every row of the table in the loaded document, appends the converted value of each
	 * listed column keyed Code, Name, NodeType or ParentID to the matching list. Other column keys
	 * are converted but not kept.
	 */
	private void prepareData(DefaultContext context,MetaTable metaTable,Document exportDocument) throws Throwable{
		String tableKey = metaTable.getKey();
		ArrayList<String> columnList = this.paras.getColumnListByTableKey(tableKey);
		HashMap<String, ExportComponentInfo> componentInfoMap = this.paras.getComponentInfoByTableKey(tableKey);
		
		Object value = null;
		ExportComponentInfo componentInfo = null;
		DataTable dataTable = exportDocument.get(tableKey);
		// Rewinds the cursor so the loop starts at the first row.
		dataTable.beforeFirst();
		while(dataTable.next(true)){
			Iterator<String> it = columnList.iterator();
			while(it.hasNext()){
				String columnKey = it.next();
				
				componentInfo = componentInfoMap.get(columnKey);
				if(componentInfo != null){
					value = DataTransferUtil.convertFieldValue(context.getVE(), this.metaForm, componentInfo.getControlType(), componentInfo.getProperties(), dataTable, columnKey);
				}
				if(columnKey.equals("Code")){
					this.codeList.add(TypeConvertor.toString(value));
				}else if(columnKey.equals("Name")){
					this.nameList.add(TypeConvertor.toString(value));
				}else if(columnKey.equals("NodeType")){
					this.nodeTypeList.add(TypeConvertor.toString(value));
				}else if(columnKey.equals("ParentID")){
					this.parentIDList.add(TypeConvertor.toString(value));
				}
			}
		}
		
	}

	
}
