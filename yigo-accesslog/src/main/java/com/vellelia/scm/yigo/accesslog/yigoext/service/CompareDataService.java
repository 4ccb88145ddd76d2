/*
 * Runs a custom service that loads two saved versions of one document and fills the calling form's
 * comparison tables. doCmd unpacks the parameters and calls compareData. compareData queries the
 * access log for both version IDs, rebuilds each version through
 * CompareDataServiceUtil.getDocFromVerID and records each version's operator on the header row. It
 * then clears the detail table and lets CompareDataServiceUtil.compareData refill it.
 */
package com.vellelia.scm.yigo.accesslog.yigoext.service;

import com.vellelia.scm.yigo.accesslog.utils.CompareDataServiceUtil;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;

/**
 * 自定义服务 CompareData
 * 
 *
 */
public class CompareDataService implements IExtServiceWrapper {

	/**
	 * 比较两个版本号的数据差异
	 * @param ctx
	 * @param dataKey
	 * @param docID
	 * @param currentDocVerId
	 * @param diffDocVerId
	 * @return
	 * @throws Throwable
	 */
	public static Document compareData(DefaultContext ctx, String dataKey, String docID, String currentDocVerId,
			String diffDocVerId) throws Throwable {

		Document document = ctx.getDocument();
		DataTable mainDt = document.get("YBS_AccessLog_DocDiff");
		// Positions the header table on its first row, which receives both editor IDs below.
		mainDt.first();
		DataTable dtlDt = document.get("YBS_Accesslog_DiffDetail");

		// 获取这个DocOID的版本信息
		String sql = "SELECT DocJsonFile,DocVERID, OperatorID from ybs_accesslog y where y.DocOID =? "
				+ "  and y.DocVERID IN (?,?) and DocOID > -1 AND DataKey != ''  and OptKey != '' ";

		DataTable table = ctx.getDBManager().execPrepareQuery(sql,
				new Object[] { docID, currentDocVerId, diffDocVerId });
		table.beforeFirst();

		Document currentDoc = null;
		Document diffDoc = null;

		// Any row whose version differs from currentDocVerId is taken as the comparison version; a
		// version with no log row leaves its document null, so that side compares as empty.
		while (table.next()) {

			// DocVERID is read as an int and turned into text so it can be matched against the
			// string parameters.
			String verID = table.getInt("DocVERID") + "";

			if (currentDocVerId.equals(verID)) {

				currentDoc = CompareDataServiceUtil.getDocFromVerID(ctx, dataKey, verID, table);
				mainDt.setLong("CurVerEditor", table.getLong("OperatorID"));
			} else {
				diffDoc = CompareDataServiceUtil.getDocFromVerID(ctx, dataKey, verID, table);
				mainDt.setLong("DiffVerEditor", table.getLong("OperatorID"));

			}
		}

		// 清除表体历史数据
		dtlDt.clear();

		// The detail table has just been cleared, so afterwards it holds only this comparison's
		// results.
		CompareDataServiceUtil.compareData(ctx, dtlDt, currentDoc, diffDoc);

		return document;
	}

	@Override
	public String getName() {
		return "CompareDataService";
	}

	@Override
	public Object doCmd(DefaultContext context, ArrayList<Object> paras) throws Throwable {
		// Arguments are read from positions 1 to 4 as dataKey, docID, current version and
		// comparison version; position 0 is not read.
		return compareData(context, (String) paras.get(1), (String) paras.get(2), (String) paras.get(3),
				(String) paras.get(4));
	}
}
