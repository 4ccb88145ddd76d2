/*
 * Adds a total record count to a LoadFormData response after the service has run. Inside the
 * client's session context it resolves the form and the main table of its data object, or the only
 * table when there is no main table. It then evaluates the parameters, OID filter and table
 * filters from the request, and builds a query on that table with its conditions, filters and
 * rights clause. That query's select list is rewritten to count(*) and run with the bound values.
 * The count goes under data.expand_data_type.TotalRecords, and any early exit returning null
 * leaves the response untouched.
 */
package com.vellelia.scm.yigo.service.interceptor.common;

import com.vellelia.scm.yigo.api.service.annotation.ServiceProcessAfterInterceptorInfo;
import com.vellelia.scm.yigo.api.service.interceptor.ServiceProcessAfterInterceptor;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.common.util.ConstUtil;
import com.vellelia.yes.mid.connection.DBUtil;
import com.vellelia.yes.mid.connection.dbmanager.ListQueryArguments;
import com.vellelia.yes.mid.connection.preparesql.QuerySQLParameters;
import com.vellelia.yes.mid.io.doc.util.TableFilterUtil;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.OperatorRightsUtil;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.condition.ConditionPairTable;
import com.vellelia.yes.struct.condition.ConditionTableUtil;
import com.vellelia.yes.tools.json.JSONUtil;
import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaOIDFilter;
import com.vellelia.yigo.meta.dataobject.MetaParameter;
import com.vellelia.yigo.meta.dataobject.MetaParameterCollection;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.dataobject.MetaTableSource;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.FilterMap;
import com.vellelia.yigo.struct.document.TableFilterDetail;
import com.vellelia.yigo.struct.usrpara.Paras;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.values.ValuesStatement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * ProcessAfterInterceptorProvider matches these service ids against the service command to pick
 * this class.
 */
@ServiceProcessAfterInterceptorInfo(serviceIds = { "LoadFormData" })
public class LoadFormDataInterceptor implements ServiceProcessAfterInterceptor
{
	@Override
	public void process(StringHashMap<Object> arguments, Object data) throws Throwable
	{
		// Mode 2 skips counting, and a mode that NumberUtils cannot parse becomes 0 and is
		// counted.
		int mode = NumberUtils.toInt(arguments.get("mode").toString());
		if (2 == mode)
		{
			return;
		}
		String clientID = (String) arguments.get("clientID");
		// The lambda's return value is the count, so every early return of null means no
		// TotalRecords is added.
		Long totalRecords = SessionUtils.processWithContext(clientID, (ctx) -> {
			String conditionParasStr = (String) arguments.get("condition");
			ConditionParas conditionParas = null;
			if (StringUtils.isNotBlank(conditionParasStr))
			{
				conditionParas = new ConditionParas();
				conditionParas.fromJSON(new JSONObject(conditionParasStr));
			}
			// A non-blank condition form key in the condition parameters takes priority over the
			// formKey argument.
			String formKey = conditionParas != null && StringUtils.isNotBlank(conditionParas.getConditionFormKey()) ? conditionParas.getConditionFormKey() : (String) arguments.get("formKey");
			String templateKey = TypeConvertor.toString(arguments.get("templateKey"));
			MetaForm metaForm ;
			if(StringUtils.isNotBlank(templateKey)) {
				metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey, templateKey);
			}else {
				metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
			}
			// Only form types 3 and 5 are counted; any other form type ends here with null.
			if (metaForm.getFormType() != 3 && metaForm.getFormType() != 5)
			{
				return null;
			}

			MetaDataObject metaDataObject = null;
			String refObjectKey = metaForm.getDataSource().getRefObjectKey();
			// A referenced data object is looked up by its key, and the form's embedded data
			// object is used when no key is set or the lookup gives null.
			if (StringUtils.isNotBlank(refObjectKey))
			{
				metaDataObject = ctx.getVE().getMetaFactory().getDataObject(refObjectKey);
			}
			if (metaDataObject == null)
			{
				metaDataObject = metaForm.getDataSource().getDataObject();
			}

			MetaTable metaTable = metaDataObject.getMainTable();
			if (metaTable == null)
			{// 主表不存在
				if (metaDataObject.getTableCollection() == null || metaDataObject.getTableCollection().size() != 1)
				{// 不存在有且只有1个子表，不处理
					return null;
				}
				metaTable = metaDataObject.getTableCollection().get(0);
			}

			// 只处理默认和SQL表
			int sourceType = metaTable.getSourceType();
			if (sourceType != 0 && sourceType != 1)
			{
				return null;
			}

			long oid;
			// The lowercase oid key is read first, and OID is used only when oid is absent.
			if (arguments.containsKey("oid"))
			{
				oid = TypeConvertor.toLong(arguments.get("oid"));
			}
			else
			{
				oid = TypeConvertor.toLong(arguments.get("OID"));
			}

			// filterMap starts with the argument OID, and the request's filterMap JSON is read
			// into it afterwards.
			FilterMap filterMap = new FilterMap();
			filterMap.setOID(oid);

			String filterMapStr = (String) arguments.get("filterMap");
			if (StringUtils.isNotBlank(filterMapStr))
			{
				filterMap.fromJSON(new JSONObject(filterMapStr));
			}

			// These two settings are made after the JSON is parsed, so the request JSON cannot
			// decide them.
			filterMap.setLoadInMid(false);
			filterMap.setOIDFilter(metaForm.getDataSource().getOIDFilter());

			int type = filterMap.getType();
			// Only filter type 1 is counted.
			if (type != 1)
			{
				return null;
			}

			// The request's head infos and parameters go into the context first, because the
			// parameter formulas and table filters below read them.
			String headinfosStr = TypeConvertor.toString(arguments.get("headinfos"));
			if (StringUtils.isNotBlank(headinfosStr))
			{
				ctx.setHeadInfos(JSONUtil.toMap(headinfosStr));
			}
			if (arguments.containsKey("parameters"))
			{
				String parametersStr = (String) arguments.get("parameters");
				if (StringUtils.isNotBlank(parametersStr))
				{
					Paras paras = new Paras();
					paras.fromJSON(new JSONObject(parametersStr));
					ctx.setParas(paras);
				}
			}
			// dealParameter runs before the main table's detail is read from filterMap, so a
			// TableFilterDetail it creates, with its parameter values, is the one found next.
			this.dealParameter(ctx, filterMap, metaDataObject);

			TableFilterDetail tableFilterDetail = (TableFilterDetail) filterMap.get(metaTable.getKey());
			// With refresh-filter set, TableFilterUtil rebuilds the detail and the returned one
			// replaces the detail taken from the map.
			if (metaTable.isRefreshFilter())
			{
				tableFilterDetail = TableFilterUtil.dealTableFilter(ctx, filterMap, metaTable, tableFilterDetail);
			}
			MetaTableSource metaTableSource = tableFilterDetail != null ? tableFilterDetail.getSource() : null;
			// A table source of type 4 is not counted.
			if(metaTableSource != null && metaTableSource.getSourceType() == 4)
			{
				return null;
			}

			// The OID filter and then the table filters of every table update filterMap before the
			// query is built.
			this.dealOIDFilter(ctx, filterMap, metaDataObject);
			this.dealTableFilter(ctx, filterMap, metaDataObject);
			ConditionPairTable conditionPairTable = null;
			if (conditionParas != null)
			{
				conditionPairTable = ConditionTableUtil.createPairTable(metaForm, conditionParas);
			}

			QuerySQLParameters querySQLParameters = new QuerySQLParameters();
			querySQLParameters.setTableName(metaTable.getBindingDBTableName());

			// The sequence column's sort is put before any column sort. Sorts are later dropped
			// from a plain select by processSQL.
			if (metaTable.getSequenceColumn() != null)
			{
				querySQLParameters.putSortColumn(metaTable.getSequenceColumn().getBindingDBColumnName(), true);
			}

			Iterator<MetaColumn> metaColumnIterator = metaTable.iterator();
			while (metaColumnIterator.hasNext())
			{
				MetaColumn metaColumn = metaColumnIterator.next();
				// Hidden columns are neither selected, filtered nor sorted. Each visible column is
				// selected and bound to any filter value for its key. Sort 1 puts TRUE and sort 2
				// puts FALSE, and the sequence column is skipped because its sort is already set.
				if (!metaColumn.isHidden())
				{
					String key = metaColumn.getKey();
					String columnName = metaColumn.getBindingDBColumnName();
					querySQLParameters.addResultFieldKey(columnName);
					if (tableFilterDetail != null && tableFilterDetail.containFieldValue(key))
					{
						querySQLParameters.putCondition(columnName, tableFilterDetail.getFieldValue(key));
					}
					if (metaTable.getSequenceColumn() != metaColumn)
					{
						if (metaColumn.getSort() == 1)
						{
							querySQLParameters.putSortColumn(columnName, Boolean.TRUE);
						}
						else if (metaColumn.getSort() == 2)
						{
							querySQLParameters.putSortColumn(columnName, Boolean.FALSE);
						}
					}
				}
			}
			String sql = null;
			if (sourceType == 0)
			{
				// A default-source table must have an OID column; without one, MidCoreException 41
				// is thrown naming the table key.
				if (metaTable.getOIDColumn() == null)
				{
					throw new MidCoreException(41,
							MidCoreException.formatMessage(null, 41, new Object[] { metaTable.getKey() }));
				}
				// An OID of -1 adds no OID condition, so the count covers every row that the other
				// filters let through.
				if (oid != -1)
				{
					querySQLParameters.putCondition(0, metaTable.getOIDColumn().getBindingDBColumnName(), oid);
				}
				sql = querySQLParameters.createSQL(ctx.getDBManager());
			}
			else if (sourceType == 1)
			{
				String statement = null;
				// The table source's statement comes first and the table's own statement is the
				// fallback; when both are blank the generated SQL is used.
				if (metaTableSource != null)
				{
					statement = metaTableSource.getStringStatement();
				}
				if (StringUtils.isBlank(statement))
				{
					statement = metaTable.getStringStatement();
				}
				// A custom SQL statement from the table source or table replaces the generated
				// query; generated conditions are not part of that text, so their values are not
				// bound either.
				if (StringUtils.isNotBlank(statement))
				{
					sql = statement;
					querySQLParameters = new QuerySQLParameters();
				}
				else
				{
					sql = querySQLParameters.createSQL(ctx.getDBManager());
				}
			}
			PrepareSQL prepareSQL = new PrepareSQL();
			List<Object> preaperValues = null;
			// Values must be added in the order of their placeholders in the final SQL. The
			// generated condition values come first, and the table filter's values follow, which
			// is also the first of the appended filters.
			ArrayList<Object> conditionFieldValueList = querySQLParameters.getConditionFieldValueList();
			for (Object conditionFieldValue : conditionFieldValueList)
			{
				prepareSQL.addValue(conditionFieldValue);
			}
			String tableFilter = null;
			PrepareSQL tableFilterPrepareSQL = TableFilterUtil.getTableFilter(ctx, metaTable, tableFilterDetail);
			if (tableFilterPrepareSQL != null)
			{
				tableFilter = tableFilterPrepareSQL.getSQL();
				prepareSQL.addAllValue(tableFilterPrepareSQL.getPrepareValues());
			}
			// QueryPrepareSQL is handed the same prepareSQL, so it works on the value list the
			// statement is finally run with.
			QueryPrepareSQL queryPrepareSQL = new QueryPrepareSQL(sql, metaTable, conditionPairTable, prepareSQL);
			sql = queryPrepareSQL.processCondition(ctx);
			String conditionFilter = queryPrepareSQL.getConditionFilter(ctx);
			// The rights values are added after the table filter's values, in step with the rights
			// clause being the last filter appended.
			String rightsCondition = this.createRightsCondition(ctx, metaTable, metaDataObject, prepareSQL);
			sql = DBUtil.appendSQLFilters(sql, new String[] { tableFilter, conditionFilter, rightsCondition });
			// 处理SQL语句
			sql = this.processSQL(sql);
			preaperValues = prepareSQL.getPrepareValues();
			// try-with-resources closes the result set and the statement even on the early return
			// inside the loop.
			try (PreparedStatement ps = ctx.getDBManager().preparedQueryStatement(sql);
					ResultSet rs = ctx.getDBManager().executeQuery(ps, sql, new ListQueryArguments(null, preaperValues)))
			{
				// Only the first column of the first row is read, and no row at all gives null.
				while (rs.next())
				{
					return rs.getLong(1);
				}
			}

			return null;
		});
		if (totalRecords != null)
		{
			// data must be a JSONObject that already holds data.expand_data_type, since org.json's
			// getJSONObject throws when a key is missing.
			JSONObject jsonObj = (JSONObject) data;
			jsonObj.getJSONObject("data").getJSONObject("expand_data_type").put("TotalRecords", totalRecords);
		}
	}

	// Parses sql with JSqlParser, and for a plain select replaces the select list with count(*).
	// WITH, set-operation and VALUES bodies reach empty visit methods and keep their shape.
	// Example: select A,B from T where X=? order by A comes back roughly as SELECT count(*) FROM T
	// WHERE X = ?. The statement is printed back from the parse tree, so its formatting can differ
	// from the input.
	private String processSQL(String sql) throws Throwable
	{
		Statement statement = CCJSqlParserUtil.parse(sql);
		if (statement instanceof Select)
		{
			Select select = (Select) statement;
			select.getSelectBody().accept(new SelectVisitor() {

				@Override
				public void visit(ValuesStatement aThis)
				{

				}

				@Override
				public void visit(WithItem withItem)
				{

				}

				@Override
				public void visit(SetOperationList setOpList)
				{
					
				}

				@Override
				public void visit(PlainSelect plainSelect)
				{
					// selectItems is the select's own list, so clearing it and adding to it
					// changes the statement in place.
					List<SelectItem> selectItems = plainSelect.getSelectItems();
					// The select list is replaced and the ORDER BY dropped: count(*) beside a sort on a
					// plain column is rejected, and the order does not change the count.
					plainSelect.setOrderByElements(null);
					selectItems.clear();
					try
					{
						selectItems.add(new SelectExpressionItem(CCJSqlParserUtil.parseExpression("count(*)")));
					}
					catch (JSQLParserException e)
					{
						// SelectVisitor methods cannot throw checked exceptions, so the parse
						// error is wrapped as a runtime one.
						throw ExceptionWrapUtils.wrapRuntime(e);
					}
				}
			});
		}
		return statement.toString();
	}

	// Builds one "column in (subquery)" term, joined with and, for each column that needs rights
	// and whose dictionary the user lacks full rights to. Each subquery's values go into
	// prepareSQL in the same order as the terms. It returns empty when the data object checks
	// after load or the user id is 21. The rights provider is created only once a rights column
	// with a bound name turns up.
	private String createRightsCondition(DefaultContext ctx, MetaTable metaTable, MetaDataObject metaDataObject, PrepareSQL prepareSQL)
			throws Throwable
	{
		if (metaDataObject.isCheckAfterLoad())
		{
			return "";
		}

		if (ctx.getEnv().getUserID().longValue() == 21L)
		{
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		IRightsProvider rightsProvider = null;
		Iterator<MetaColumn> iterator = metaTable.iterator();
		while (iterator.hasNext())
		{
			MetaColumn metaColumn = iterator.next();
			if (metaColumn.isNeedRights())
			{
				String columnName = metaColumn.getBindingDBColumnName();
				if (StringUtils.isNotBlank(columnName))
				{
					String itemKey = metaColumn.getItemKey();
					if (rightsProvider == null)
					{
						rightsProvider = RightsProviderFactory.getInstance().newRightsProvider(ctx);
					}
					// 判断是否有全部字典权限
					if (!rightsProvider.getDictRights(itemKey).hasAllRights())
					{
						stringBuilder.append(columnName).append(" in (");
						PrepareSQL rightsPrepareSQL = OperatorRightsUtil.getDictRightSQL(ctx.getVE(), itemKey);
						stringBuilder.append(rightsPrepareSQL.getSQL()).append(") and ");
						prepareSQL.addAllValue(rightsPrepareSQL.getPrepareValues());
					}
				}
			}
		}
		if (!stringBuilder.toString().isEmpty())
		{
			// Deletes the last four characters, the trailing "and ", leaving a space, so "C in (S)
			// and " becomes "C in (S) ".
			stringBuilder.delete(stringBuilder.length() - 4, stringBuilder.length());
		}
		return stringBuilder.toString();
	}

	// Type 0 runs the filter SQL with evaluated parameters, and the first column of the first row
	// becomes the OID, or -1 when there is no row. It then falls through to the formula case,
	// where a non-blank formula sets the OID again, and a null result gives -1. Other types leave
	// filterMap as it is.
	private void dealOIDFilter(DefaultContext ctx, FilterMap filterMap, MetaDataObject metaDataObject) throws Throwable
	{
		MetaOIDFilter metaOIDFilter = filterMap.getOIDFilter();
		if (metaOIDFilter == null)
		{
			return;
		}
		switch (metaOIDFilter.getType())
		{
			case 0:
				// SQL
				String sql = metaOIDFilter.getStatement() != null ? metaOIDFilter.getStatement().getContent() : null;
				ArrayList<Object> paraValueList = null;
				if (metaOIDFilter.getParameterCollection() != null)
				{
					paraValueList = TableFilterUtil.evalParas(ctx, metaOIDFilter.getParameterCollection());
				}
				DataTable dataTable = ctx.getDBManager().execPrepareQuery(sql, paraValueList);
				if (dataTable.size() > 0)
				{
					dataTable.first();
					filterMap.setOID(TypeConvertor.toLong(dataTable.getObject(0)));
				}
				else
				{
					filterMap.setOID(-1);
				}
				// 继续处理公式
			case 1:
				// 公式
				String formula = metaOIDFilter.getFormula();
				if (StringUtils.isNotBlank(formula))
				{
					Object filterObj = ctx.getMidParser().eval(0, formula);
					if (filterObj != null)
					{
						filterMap.setOID(TypeConvertor.toLong(filterObj));
					}
					else
					{
						filterMap.setOID(-1);
					}
				}
				break;
		}
	}

	// Runs TableFilterUtil.dealTableFilter for every table with that table's current detail from
	// filterMap; the returned detail is not kept here.
	private void dealTableFilter(DefaultContext ctx, FilterMap filterMap, MetaDataObject metaDataObject) throws Throwable
	{
		for (MetaTable metaTable : metaDataObject.getTableCollection())
		{
			TableFilterDetail tableFilterDetail = (TableFilterDetail) filterMap.get(metaTable.getKey());
			TableFilterUtil.dealTableFilter(ctx, filterMap, metaTable, tableFilterDetail);
		}
	}

	// For each table with parameters, computes their values in declaration order and stores them
	// on that table's TableFilterDetail, creating and registering one when filterMap has none.
	// Source type 0 converts a constant to its data type. Type 1 evaluates a formula and converts
	// it unless the data type is -1. Any other type adds null, so positions in the list line up
	// with the parameters.
	private void dealParameter(DefaultContext ctx, FilterMap filterMap, MetaDataObject metaDataObject) throws Throwable
	{
		Iterator<MetaTable> metaTableIterator = metaDataObject.getTableCollection().iterator();
		while (metaTableIterator.hasNext())
		{
			MetaTable metaTable = metaTableIterator.next();
			MetaParameterCollection metaParameterCollection = metaTable.getParameterCollection();
			if (metaParameterCollection != null)
			{
				TableFilterDetail tableFilterDetail = (TableFilterDetail) filterMap.get(metaTable.getKey());
				if (tableFilterDetail == null)
				{
					tableFilterDetail = new TableFilterDetail(metaTable.getKey());
					filterMap.put(metaTable.getKey(), tableFilterDetail);
				}
				ArrayList<Object> paraValueList = new ArrayList<Object>();
				Iterator<MetaParameter> metaParameterIterator = metaParameterCollection.iterator();
				while (metaParameterIterator.hasNext())
				{
					MetaParameter metaParameter = metaParameterIterator.next();
					if (metaParameter.getSourceType() == 0)
					{
						paraValueList.add(ConstUtil.getValue(metaParameter.getValue(), metaParameter.getDataType()));
					}
					else if (metaParameter.getSourceType() == 1)
					{
						Object value = ctx.getMidParser().eval(0, metaParameter.getFormula());
						if (metaParameter.getDataType() != -1)
						{
							value = TypeConvertor.toDataType(metaParameter.getDataType(), value);
						}
						paraValueList.add(value);
					}
					else
					{
						paraValueList.add(null);
					}
				}
				tableFilterDetail.setParaValues(paraValueList);
			}
		}
	}
}
