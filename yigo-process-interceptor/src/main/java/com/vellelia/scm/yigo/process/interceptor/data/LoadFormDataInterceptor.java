/*
 * Adds a total row count to LoadFormData responses. Inside SessionUtils.processWithContext, the
 * anonymous YigoRunnable looks up the form's main table and turns the "condParas" entries of the
 * "condition" argument into a parameterized where clause. It then runs select count(*) on the
 * bound database table. The count is written to data.expand_data_type.TotalRecords. When the table
 * is missing or defined by a statement, the runnable yields null and process returns null instead
 * of the data.
 */
package com.vellelia.scm.yigo.process.interceptor.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.scm.yigo.process.data.DataInterceptor;
import com.vellelia.scm.yigo.process.data.DataInterceptorInfo;
import com.vellelia.yes.common.util.ConstUtil;
import com.vellelia.yigo.common.def.CondSign;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

@DataInterceptorInfo(serviceIds="LoadFormData")
public class LoadFormDataInterceptor implements DataInterceptor {

	@SuppressWarnings("deprecation")
	@Override
	public Object process(final StringHashMap<Object> arguments, Object data) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		Long totalRecords = SessionUtils.processWithContext(new YigoRunnable<Long>() {
			@Override
			public Long run(DefaultContext ctx) throws Throwable {
				String formKey = (String) arguments.get("formKey");
				MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
				
				MetaTable mainTable = metaForm.getDataSource().getDataObject().getMainTable();
				if(null == mainTable) {
					 return null;
				}
				// A statement-backed main table is not counted; the null result makes process
				// return null.
				if(null != mainTable.getStatement()) {
					return null;
				}
				String tableName = mainTable.getBindingDBTableName();
				String condition = (String) arguments.get("condition");
				// Without a condition argument all rows are counted.
				JSONObject conditionJson = JSON.parseObject(condition);
				StringBuffer sb = new StringBuffer();
				// Values are bound by position, so each value must be added in the same order as
				// its "?" in sb.
				List<Object> objs = new Vector<Object>();
				if(null != conditionJson && conditionJson.containsKey("condParas")) {
					JSONArray condParasArray = conditionJson.getJSONArray("condParas");
					for (int i = 0; i < condParasArray.size(); i++) {
						JSONObject condParasJson = condParasArray.getJSONObject(i);
						String ck = condParasJson.getString("columnKey");
						int condSign = condParasJson.getIntValue("condSign");
						boolean groupHead = condParasJson.getBooleanValue("groupHead");
						boolean groupTail = condParasJson.getBooleanValue("groupTail");
						String group = condParasJson.getString("group");
						MetaColumn metaColumn = mainTable.get(ck);
						String columnName = metaColumn.getBindingDBColumnName();
						// Each processed entry after the first is joined with "and"; a merged
						// range pair counts as one entry.
						if(i>0)
							sb.append(" and ");
						
						int controlType = condParasJson.getIntValue("type");
						// Comma-separated values of this control type are matched with "or"
						if(controlType == 202) {
							StringBuffer orClause = new StringBuffer();
							// For column STATUS and value "A,B" this builds "(STATUS=? or
							// STATUS=?)" with two parameters, each converted to the column's data
							// type.
							String[] values = condParasJson.get("value").toString().split(",");
							for(int t=0;t<values.length;t++) {
								if(t>0)
									orClause.append(" or ");
								orClause.append(columnName + "=?");
								Object value = ConstUtil.getValue(values[t],metaColumn.getDataType());
								objs.add(value);
							}
							sb.append("(" + orClause.toString()+")");
						}else {
							Object value = ConstUtil.getValue(condParasJson.get("value").toString(),metaColumn.getDataType());
							// Sign 6 marks range bounds: a head alone becomes ">=", and a tail
							// alone becomes "<=".
							if(6 == condSign) {
								if(groupHead) {
									// A range head followed by its matching tail is merged into one between clause
									if((i+1)<condParasArray.size()) {
										JSONObject condParasJson2 = condParasArray.getJSONObject(i+1);
										int condSign2 = condParasJson2.getIntValue("condSign");
										if(6 == condSign2) {
											String group2 = condParasJson2.getString("group");
											boolean groupTail2 = condParasJson2.getBooleanValue("groupTail");
											String ck2 = condParasJson2.getString("columnKey");
											// The tail must name the same group and column.
											if(StringUtils.equals(group, group2) && StringUtils.equals(ck, ck2) && groupTail2) {
												// For column AMOUNT with head 10 and tail 20, this
												// emits AMOUNT, the CondSign text, then "? and ?",
												// and binds 10 then 20.
												sb.append(columnName + " " + CondSign.toString(condSign)+" ? and ?");
												objs.add(value);
												Object value2 = ConstUtil.getValue(condParasJson2.get("value").toString(),metaColumn.getDataType());
												objs.add(value2);
												// Adding one here plus the loop's own increment
												// skips the tail entry already consumed.
												i = i+1;
												continue;
											}
										}
									}
									sb.append(columnName+">="+"?");
									objs.add(value);
								}else if(groupTail) {
									sb.append(columnName+"<="+"?");
									objs.add(value);
								}
							}else if(7 == condSign) {
								sb.append(columnName+" "+"like"+" ?");
								// Sign 7 matches by substring: the value "abc" is bound as
								// "%abc%".
								objs.add("%"+value.toString()+"%");
							}else {
								sb.append(columnName + CondSign.toString(condSign)+"?");
								objs.add(value);
							}
						}
					}
				}
				String sql = "select count(*) from " + tableName;
				if(sb.length()>0)
					sql = sql +" where " + sb.toString();
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, objs);
				dt.first();
				// The single result row holds the count in column 0.
				return dt.getLong(0);
			}
		});
		
		if(null != totalRecords) {
			org.json.JSONObject jsonObj = (org.json.JSONObject) data;
			// This requires data to be an org.json object that already holds
			// data.expand_data_type.
			jsonObj.getJSONObject("data").getJSONObject("expand_data_type").put("TotalRecords", totalRecords);
			return jsonObj;
		}
		return null;
	}

}
