/*
 * Compares two versions of a document table by table and appends one detail row per changed field
 * to a result DataTable. compareData walks every table in the metadata of whichever document is
 * non-null and hands each pair of tables to compareDtlTable. That method uses _analyzeDtlTableData
 * to flatten each side into OID-keyed maps of field units, whose values _getRowColVal renders as
 * strings. It then labels rows 新增, 修改 or 删除, and _fillDtlTable writes each changed field.
 * Separately, getDocFromVerID rebuilds a Document from a JSON snapshot file under the upload
 * directory.
 */
package com.vellelia.scm.yigo.accesslog.utils;

import com.vellelia.scm.yigo.accesslog.filter.service.AccessLogService;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableCollection;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.json.JSONObject;

/**
 * 自定义服务 CompareData
 * 
 *
 */
public class CompareDataServiceUtil {

	/**
	 * Both formatters are used only by _getRowColVal to turn date values into text before the
	 * values are compared.
	 */
	private static final FastDateFormat DF_TIME = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
	private static final FastDateFormat DF_DATE = FastDateFormat.getInstance("yyyy-MM-dd");

	/**
	 * 比较两个单据的明细表数据差异情况
	 * 
	 * @param dtlDt       需要填充的 比较数据实体-明细
	 * 
	 * @param currentDoc  当前版本 全量数据json文件 ,修改后数据
	 * 
	 * @param diffDoc     对比版本 全量数据json文件，修改前数据
	 * 
	 * @throws Throwable
	 * 
	 */

	public static void compareData(DefaultContext ctx, DataTable dtlDt, Document currentDoc, Document diffDoc)
			throws Throwable {

		// 新增/修改/删除 （记录行级操作），比较明细表、每个字段，
		// 任意一方为空的时候，让另外一个有数据的表（元数据交给非空的那方）空跑一遍

		Document nutNullDoc = currentDoc == null ? diffDoc : currentDoc;
		// If both documents are null this dereference fails, so at least one version must be
		// supplied.
		MetaTableCollection tableCollection = nutNullDoc.getMetaDataObject().getTableCollection();

		for (MetaTable tableMeta : tableCollection) {

			String tableKey = tableMeta.getKey();
			String tableName = tableMeta.getCaption();

			DataTable dtc = null;
			DataTable dtd = null;

			if (currentDoc != null) {
				dtc = currentDoc.get(tableMeta.getKey());
			}

			if (diffDoc != null) {
				dtd = diffDoc.get(tableMeta.getKey());
			}

			// When a table is missing on one side, null is passed for it, so every row of the
			// other side counts as added or deleted.
			compareDtlTable(dtlDt, tableMeta, dtc, dtd, tableKey, tableName);

		}
	}

	/**
	 * 明细表 比较
	 * 
	 * @param dtlDt
	 * 
	 * @param tableMeta
	 * @param dtc
	 * @param dtd
	 */
	private static void compareDtlTable(DataTable dtlDt, MetaTable tableMeta, DataTable dtc, DataTable dtd,
			String tableKey, String tableName) {

		// Each side becomes a map of OID to (column key to field unit); a null table yields null
		// rather than an empty map, and the null checks below rely on that.
		Map<String, Map<String, DtlFieldUnit>> curDocDtlData = _analyzeDtlTableData(dtc, tableMeta);
		Map<String, Map<String, DtlFieldUnit>> diffDocDtlData = _analyzeDtlTableData(dtd, tableMeta);

		List<String> dealedRowIDList = new ArrayList<String>();

		// The status is set again for every row before it is written, so this initial empty value
		// never reaches the detail table.
		String changeStatus = "";

		if (curDocDtlData != null) {
			for (String rowID : curDocDtlData.keySet()) {
				Map<String, DtlFieldUnit> diffRowMap = null;

				if (null != diffDocDtlData) {
					diffRowMap = diffDocDtlData.get(rowID);
				}

				Map<String, DtlFieldUnit> curRowMap = curDocDtlData.get(rowID);

				// A current row whose OID is absent from the old version is new; only non-empty
				// values are recorded, so a new row with three filled fields yields three detail
				// rows.
				if (null == diffRowMap) {
					changeStatus = "新增";

					for (Map.Entry<String, DtlFieldUnit> curEntry : curRowMap.entrySet()) {
						DtlFieldUnit curValue = curEntry.getValue();
						// 排除新增行无数据的字段
						if (!curValue.getFieldVal().equals("")) {
							_fillDtlTable(dtlDt, tableKey, tableName, curValue, null, curValue.getFieldKey(),
									curValue.getFieldName(), rowID, changeStatus);
						}
					}
				} else {
					changeStatus = "修改";

					for (Map.Entry<String, DtlFieldUnit> curEntry : curRowMap.entrySet()) {
						DtlFieldUnit curValue = curEntry.getValue();
						DtlFieldUnit diffValue = diffRowMap.get(curValue.getFieldKey());

						// Both row maps are built from the same table metadata, so they share
						// column keys; values are compared as formatted strings, so a null cell
						// and an empty one count as equal.
						if (!curValue.getFieldVal().equals(diffValue.getFieldVal())) {
							_fillDtlTable(dtlDt, tableKey, tableName, curValue, diffValue, curValue.getFieldKey(),
									curValue.getFieldName(), rowID, changeStatus);
						}
					}
				}

				// Remembering every OID handled here lets the second loop pick out rows that exist
				// only in the old version.
				dealedRowIDList.add(rowID);
			}
		}

		if (null != diffDocDtlData) {
			for (String rowID : diffDocDtlData.keySet()) {
				// Old rows already matched are skipped; the rest were removed and are written with
				// only DiffDocVerVal filled.
				if (dealedRowIDList.contains(rowID)) {
					continue;
				}

				// 最后只剩下了删除
				changeStatus = "删除";

				Map<String, DtlFieldUnit> diffRowMap = diffDocDtlData.get(rowID);

				for (Map.Entry<String, DtlFieldUnit> diffEntry : diffRowMap.entrySet()) {
					DtlFieldUnit diffValue = diffEntry.getValue();
					if (!diffValue.getFieldVal().equals("")) {
						_fillDtlTable(dtlDt, tableKey, tableName, null, diffValue, diffValue.getFieldKey(),
								diffValue.getFieldName(), rowID, changeStatus);
					}
				}

			}
		}
	}

	/**
	 * 处理DataTable数据转换成Map
	 * 
	 * @param dtlDt
	 * @param tableMeta
	 * @return
	 */
	private static Map<String, Map<String, DtlFieldUnit>> _analyzeDtlTableData(DataTable dtlDt, MetaTable tableMeta) {
		Map<String, Map<String, DtlFieldUnit>> dtlTableMap = new LinkedHashMap<String, Map<String, DtlFieldUnit>>();

		if (dtlDt == null) {
			return null;
		}

		// Rewinds the cursor so the scan covers every row even if the table was read before.
		dtlDt.beforeFirst();

		while (dtlDt.next()) {
			Map<String, DtlFieldUnit> dtlRowMap = new LinkedHashMap<String, DtlFieldUnit>();
			String rowIDKey = null;
			for (MetaColumn col : tableMeta) {

				String fieldKey = col.getKey();
				String fieldName = col.getCaption();
				int fieldType = col.getDataType();
				String fieldVal = _getRowColVal(dtlDt, fieldType, fieldKey);

				// The OID column, matched case-insensitively, supplies the row key; rows sharing
				// an OID collapse to the last one read, and without an OID column every row goes
				// under a null key.
				if (fieldKey.toUpperCase().equals("OID")) {
					rowIDKey = fieldVal;
				}

				DtlFieldUnit fieldUnit = new DtlFieldUnit(fieldKey, fieldName, fieldVal);
				dtlRowMap.put(fieldKey, fieldUnit);
			}

			dtlTableMap.put(rowIDKey, dtlRowMap);
		}

		return dtlTableMap;
	}

	/**
	 * 获取当前dt记录的指定colKey列的值
	 * 
	 * @param dtc
	 * @param fieldType
	 * @param fieldKey
	 * @return
	 */

	private static String _getRowColVal(DataTable dtc, int fieldType, String fieldKey) {
		String result = "";

		// Null cells stay as the empty string, the same value that the added and deleted filters
		// skip.
		if (null != dtc.getObject(fieldKey)) {
			result = dtc.getObject(fieldKey).toString();

			// 1004: 日期时间类型, 1003: 日期类型
			if (fieldType == 1004) {

				// Dates are formatted again so a compare only sees second or day precision, e.g.
				// 2020-01-02 10:00:00.123 and .456 show as equal. The shared FastDateFormat is
				// thread-safe.
				result = DF_TIME.format(dtc.getDateTime(fieldKey));
			} else if (fieldType == 1003) {

				result = DF_DATE.format(dtc.getDateTime(fieldKey));
			}
		}

		return result;
	}

	/**
	 * 获取指定单据VerID的json数据
	 * 
	 * @param verID
	 * @return documnet
	 * @throws Throwable
	 */
	public static Document getDocFromVerID(DefaultContext ctx, String dataKey, String verID, DataTable table)
			throws Throwable {

		// The path is read from the query result's current row, so the caller must have the cursor
		// on that version's row; an empty path means no snapshot and yields null.
		String path = table.getString("DocJsonFile");

		if ("".equals(path)) {
			return null;
		}

		// 读取单后json数据文件
		String jsonStr = readJsonFile(path);
		Document document = DocumentUtil.newDocument(ctx.getVE().getMetaFactory().getDataObject(dataKey));
		// The JSON fills a new document built from the metadata registered for dataKey.
		document.fromJSON(new JSONObject(jsonStr));

		return document;
	}

	/**
	 * 读取Upload上传的结构化数据json文件
	 * 
	 * @param releatFileName
	 * @return
	 * @throws IOException
	 * @throws CommonException
	 */
	private static String readJsonFile(String releatFileName) throws IOException, CommonException {
		// The stored relative path is joined to the upload directory by plain concatenation, with
		// no separator added.
		String filePath = AccessLogService.getFileUploadDirPath() + releatFileName;
		try (FileInputStream in = new FileInputStream(new File(filePath))) {
			return IOUtils.toString(in, "UTF-8");
		}
	}

	/**
	 * 填充明细表
	 * 
	 * @param dtlDt
	 * @param tableKey
	 * @param tableName
	 * @param curValue
	 * @param diffValue
	 * @param fieldKey
	 * @param fieldName
	 */
	private static void _fillDtlTable(DataTable dtlDt, String tableKey, String tableName, DtlFieldUnit curValue,
			DtlFieldUnit diffValue, String fieldKey, String fieldName, String rowID, String changeStatus) {

		// Each call appends one row and leaves the cursor on it; a null side leaves its value
		// column unset, so added rows carry only CurrentDocVerVal and deleted rows only
		// DiffDocVerVal.
		dtlDt.append();
		dtlDt.setString("TableKey", tableKey);
		dtlDt.setString("TableName", tableName);
		dtlDt.setString("FieldKey", fieldKey);
		dtlDt.setString("FieldName", fieldName);

		if (curValue != null) {
			dtlDt.setString("CurrentDocVerVal", curValue.getFieldVal());
		}

		if (diffValue != null) {
			dtlDt.setString("DiffDocVerVal", diffValue.getFieldVal());
		}

		dtlDt.setString("EditStatus", changeStatus);
		dtlDt.setString("RowID", rowID);
	}

	/**
	 * 单个字段信息类
	 * 
	 *
	 */
	private static class DtlFieldUnit {
		private String fieldKey;
		private String fieldName;
		private String fieldVal;

		public String getFieldKey() {
			return fieldKey;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getFieldVal() {
			return fieldVal;
		}

		public DtlFieldUnit(String fieldKey, String fieldName, String fieldVal) {
			this.fieldKey = fieldKey;
			this.fieldName = fieldName;
			this.fieldVal = fieldVal;
		}
	}

}
