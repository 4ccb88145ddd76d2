/*
 * Works inside a session context to gather the dictionary IDs that a user reaches through direct
 * operator grants and role grants. It returns them, with a matching placeholder string, as Base64
 * text of a serialized ViewDictRightsData. Role IDs come in encoded the same way.
 */
package com.vellelia.scm.yigo.cloud.auth.service;

import com.vellelia.scm.yigo.cloud.api.auth.ViewDictRightsData;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.common.util.SerializeUtil;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Service;

@Service
public class AuthRightsService {

	// 收集操作员及其角色直接授权的字典ID，并生成对应的参数占位符
	public String getDictRights(Long userID, final String itemKey, final String roleIDsStr)
			throws CommonException {
		ViewDictRightsData viewDictRightsData = SessionUtils.processWithContext(ctx -> {
			List<Long> roleIDs = (List<Long>) SerializeUtil.unSerialize(Base64.decodeBase64(roleIDsStr));
			List<Object> dictIDs = new ArrayList<Object>();
			// The uppercased binding table of the data object's main table is the base name. Its
			// _OR table is queried by operator ID and its _RR table by role ID.
			String tableName = ctx.getVE().getMetaFactory().getDataObject(itemKey).getMainTable()
					.getBindingDBTableName().toUpperCase();
			StringBuffer sb = new StringBuffer();
			// Only rows whose HasRights is null are counted.
			String sql = "select dictID from " + tableName + "_OR where operatorid=? and HasRights is null";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID);
			dt.beforeFirst();
			while (dt.next()) {
				// Each dictID adds one "?" so that placeholders and IDs keep the same count and
				// order. For example, two operator rows and one role row give "?,?,?".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("?");
				dictIDs.add(dt.getLong("dictID"));
			}
			// Without roles the IN query is skipped, because its list would be empty.
			if (!roleIDs.isEmpty()) {
				sql = "select dictID from " + tableName + "_RR where roleid in (";
				for (int i = 0; i < roleIDs.size(); i++) {
					if (i > 0) {
						sql += ",";
					}
					sql += "?";
				}
				sql += ") and HasRights is null";
				// The role IDs are bound in order to the generated placeholders.
				dt = ctx.getDBManager().execPrepareQuery(sql, roleIDs.toArray());
				dt.beforeFirst();
				while (dt.next()) {
					// Role results continue the same string after the operator results, and an ID
					// found in both is kept twice.
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("?");
					dictIDs.add(dt.getLong("dictID"));
				}
			}
			return new ViewDictRightsData(sb.toString(), dictIDs);
		});

		// The result is serialized and then Base64-encoded, which mirrors how roleIDsStr was
		// decoded.
		return Base64.encodeBase64String(SerializeUtil.serialize(viewDictRightsData));
	}

}
