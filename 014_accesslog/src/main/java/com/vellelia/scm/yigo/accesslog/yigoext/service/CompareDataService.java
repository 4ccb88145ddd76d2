package com.vellelia.scm.yigo.accesslog.yigoext.service;

import com.vellelia.scm.yigo.accesslog.utils.CompareDataServiceUtil;
import com.vellelia.scm.yigo.extend.service.IExtServiceWrapper;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;

public class CompareDataService implements IExtServiceWrapper {

    public static Document compareData(DefaultContext ctx, String dataKey, String docID, String currentDocVerId, String diffDocVerId) throws Throwable {
        Document document = ctx.getDocument();

        DataTable mainDt = document.get("YBS_AccessLog_DocDiff");
        mainDt.first();
        DataTable dtlDt = document.get("YBS_Accesslog_DiffDetail");


        String sql = "SELECT DocJsonFile,DocVERID, OperatorID from ybs_accesslog y where y.DocOID =?  "
                + " and y.DocVERID IN (?,?) and DocOID > -1 AND DataKey != ''  and OptKey != '' ";
        // If a version has no matching log row, its document stays null when passed to the
        // comparison.
        DataTable table = ctx.getDBManager().execPrepareQuery(sql, docID, currentDocVerId, diffDocVerId);
        //解析json文件
        table.beforeFirst();
        Document currentDoc = null;
        Document diffDoc = null;
        while (table.next()) {
            String verID = table.getInt("DocVERID") + "";
            // Any returned row whose version differs from the current one fills the diff side, so
            // if both IDs are equal both documents come from the same version.
            if (currentDocVerId.equals(verID)) {
                currentDoc = CompareDataServiceUtil.getDocFromVerID(ctx, dataKey, verID, table);
                // The editor is written to the first row of the main table, selected by first()
                // above.
                mainDt.setLong("CurVerEditor", table.getLong("OperatorID"));
            } else {
                diffDoc = CompareDataServiceUtil.getDocFromVerID(ctx, dataKey, verID, table);
                mainDt.setLong("DiffVerEditor", table.getLong("OperatorID"));
            }
        }

        // Detail rows are cleared before comparing so results from an earlier comparison do not
        // remain.
        dtlDt.clear();

        CompareDataServiceUtil.compareData(ctx, dtlDt, currentDoc, diffDoc);

        return document;
    }

    @Override
    public String getName() {
        return "CompareDataService";
    }

    @Override
    public Object doCmd(DefaultContext defaultContext, ArrayList<Object> arrayList) throws Throwable {
        // Argument 0 is skipped; positions 1 to 4 are taken in order as data key, document ID,
        // current version and compared version, and each is cast to String.
        return compareData(defaultContext, (String) arrayList.get(1), (String) arrayList.get(2), (String) arrayList.get(3), (String) arrayList.get(4));
    }
}
