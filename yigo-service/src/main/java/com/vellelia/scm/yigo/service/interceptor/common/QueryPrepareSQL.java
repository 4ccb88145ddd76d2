/*
 * Turns query condition pairs into SQL fragments with ? placeholders and appends their bound
 * values to a shared PrepareSQL. processCondition replaces inline <condition:tag> or
 * <condition:tag:operator> markers in the stored SQL with conditions from pairs carrying that tag.
 * getConditionFilter joins untagged pairs with " and " and adds one subquery for the composite
 * conditions in the pair table's high map. Each process* method returns a fragment and registers
 * its values in one ConditionValueHandler. Those values are later read back by tag, item key or
 * composite index and appended to prepareSQL in that order.
 */
package com.vellelia.scm.yigo.service.interceptor.common;

import com.vellelia.yes.common.util.DateUtil;
import com.vellelia.yes.mid.dict.DictPolicyFactory;
import com.vellelia.yes.mid.dict.IDictPolicy;
import com.vellelia.yes.mid.dict.ItemFilterUtil;
import com.vellelia.yes.mid.i18n.StringTable;
import com.vellelia.yes.struct.condition.ConditionItemValue;
import com.vellelia.yes.struct.condition.ConditionPair;
import com.vellelia.yes.struct.condition.ConditionPairTable;
import com.vellelia.yes.struct.condition.ConditionValueHandler;
import com.vellelia.yes.tools.dic.DictTools;
import com.vellelia.yes.tools.dic.filter.BaseItemFilter;
import com.vellelia.yes.tools.preparesql.PrepareSQL;
import com.vellelia.yes.tools.util.ReflectHelper;
import com.vellelia.yigo.common.def.BracketType;
import com.vellelia.yigo.common.def.CondSign;
import com.vellelia.yigo.common.def.LogicalSymbol;
import com.vellelia.yigo.common.util.SimpleStringFormat;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.common.MetaCondition;
import com.vellelia.yigo.meta.common.MetaCustomCondition;
import com.vellelia.yigo.meta.common.MetaCustomConditionPara;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.mid.condition.AbstractConditionBuilder;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.condition.CompConditionItem;
import com.vellelia.yigo.struct.condition.ConditionItem;
import com.vellelia.yigo.struct.condition.IConditionItem;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.dict.ItemData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds the state for one query: the SQL being rewritten, the table whose pairs are read, and
 * lists that the entry points fill and never clear.
 */
public class QueryPrepareSQL {

    /**
     * Starts as the template passed in; processCondition overwrites it with the rewritten text and
     * returns it.
     */
    private String sql;

    private MetaTable metaTable;

    /**
     * May be null; processCondition then only strips markers, and getConditionFilter returns an
     * empty string.
     */
    private ConditionPairTable conditionPairTable;

    /**
     * Receives every bound value through addAllValue; the SQL text itself is returned to the
     * caller, not stored here.
     */
    private PrepareSQL prepareSQL;

    /**
     * Shared collector for the values of every fragment; each entry is a ConditionItemValue tied
     * to the item it came from, so values can later be fetched by tag, key or composite index.
     */
    private ConditionValueHandler conditionValueHandler;

    /**
     * Marker bodies in the order the markers appear, such as "A:and"; index i here matches index i
     * in the two lists below.
     */
    private ArrayList<String> conditionExpression = new ArrayList<>();

    /**
     * Part of each marker body before the first colon.
     */
    private ArrayList<String> conditionExpressionTag = new ArrayList<>();

    /**
     * Part after the first colon, or "where" when the body has none; it is written in front of the
     * generated condition.
     */
    private ArrayList<String> conditionExpressionOperator = new ArrayList<String>();

    /**
     * Keys of untagged pairs in the order getConditionFilter processed them, so setPairValues
     * pulls values in the same order.
     */
    private List<String> conditionPairKeys = new ArrayList<>();

    /**
     * One key per composite item visited in getConditionFilterHighMap; setCompValues uses only the
     * size of this list.
     */
    private List<String> conditionCompKeys = new ArrayList<>();

    /**
     * Stores the inputs and creates the value collector that all process* methods share.
     */
    public QueryPrepareSQL(String sql, MetaTable metaTable, ConditionPairTable conditionPairTable, PrepareSQL prepareSQL) {
        this.sql = sql;
        this.metaTable = metaTable;
        this.conditionPairTable = conditionPairTable;
        this.prepareSQL = prepareSQL;
        conditionValueHandler = new ConditionValueHandler();
    }

    /**
     * Finds every <condition:...> marker, replaces those whose tag matches a tagged pair of this
     * table with " operator condition", deletes the rest, then appends each marker tag's values to
     * prepareSQL and returns the new SQL.
     */
    public String processCondition(DefaultContext ctx) throws Throwable {
        // The suffix keeps the text after the last marker non-empty; String.split drops trailing
        // empty strings, so a template ending in a marker would otherwise give the two splits
        // different lengths and no marker would be collected.
        String localSQL = sql + "endhere";
        String condition = "<condition:";
        String conditionRegex = "<condition:[^>]+>";
        // Splitting on the literal marker start leaves each later part beginning with the marker
        // body and its closing ">", while splitting on the whole marker leaves only the text after
        // it; the two arrays line up part by part.
        String[] sqlParts = localSQL.split(condition);
        String[] sqlTagParts = localSQL.split(conditionRegex);

        //找出所有<condition:XXX>的标签
        if (sqlParts.length == sqlTagParts.length && sqlParts.length > 1) {
            // Part 0 holds the text before the first marker, so bodies are taken from part 1
            // onward.
            for (int i = 1; i < sqlTagParts.length; i++) {
                // For "select * from t <condition:A:and> order by x", part 1 is "A:and> order by
                // xendhere" and the tag part is " order by xendhere"; cutting that length plus one
                // for ">" leaves "A:and".
                String str = sqlParts[i].substring(0, sqlParts[i].length() - sqlTagParts[i].length() - 1);
                conditionExpression.add(str);
            }
        }
        for (String expression : conditionExpression) {
            // Only the first two colon-separated pieces are used: "A:and" gives tag "A" and
            // operator "and", while "A" alone gives operator "where".
            String[] array = expression.trim().split(":");
            String tag = array[0];
            String operator = "where";
            if (array.length > 1) {
                operator = array[1];
            }
            conditionExpressionTag.add(tag);
            conditionExpressionOperator.add(operator);
        }
        //找到实际的condition标签,进行替换
        ArrayList<ConditionPair> conditionPairList = conditionPairTable != null ? conditionPairTable.getPairList(metaTable.getKey()) : null;
        // Only pairs listed under this table's key are considered.
        if (conditionPairList != null) {
            for (ConditionPair conditionPair : conditionPairList) {
                String tag = conditionPair.getItem().getTag();
                // Untagged pairs are left to getConditionFilter.
                if (StringUtils.isNotBlank(tag)) {
                    for (int i = 0; i < conditionExpressionTag.size(); i++) {
                        String expressionTag = conditionExpressionTag.get(i);
                        String expressionOperator = conditionExpressionOperator.get(i);
                        String expression = conditionExpression.get(i);
                        if (expressionTag.equals(tag)) {
                            // Rebuilds the exact marker text from the stored body, operator part
                            // included, so replace matches it literally.
                            expressionTag = "<condition:" + expression + ">";
                            // processConditionPair runs once for each marker index whose tag
                            // matches; String.replace then swaps every occurrence of that marker
                            // text.
                            expression = processConditionPair(ctx, conditionPair);
                            // 条件为空时标签连同操作符一起去掉
                            sql = sql.replace(expressionTag, StringUtils.isBlank(expression) ? "" : " " + expressionOperator + " " + expression);
                        }
                    }
                }
            }
        }
        // Markers whose tag matched no pair are removed, so the returned SQL holds no marker text.
        sql = sql.replaceAll("<condition:[^>]+>", "");
        // Values are added only after all replacements, following marker order rather than pair
        // order, which is the order the placeholders appear in the SQL.
        setExpressionTagValues();

        return sql;
    }

    /**
     * Builds the condition for one pair by resolving the column name and dispatching on the item's
     * sign; returns an empty string for a null item or an unlisted sign.
     */
    private String processConditionPair(DefaultContext ctx, ConditionPair conditionPair) throws Throwable {
        ConditionItem conditionItem = conditionPair.getItem();
        String condition = "";
        if (conditionItem == null) {
            return condition;
        }
        String columnName = "";
        int condSign = conditionItem.getCondSign();
        // A non-empty target is used as the column text directly; otherwise the column key is
        // resolved through metaTable to its bound database column. Sign 8 needs no column because
        // processCustom supplies the whole filter.
        if (conditionItem.getTarget() != null && conditionItem.getTarget().length() > 0) {
            if (condSign != 8) {
                columnName = conditionItem.getTarget();
            }
        } else {
            if (condSign != 8) {
                String columnKey = conditionItem.getColumnKey();
                MetaColumn metaColumn = metaTable.get(columnKey);
                if (metaColumn == null) {
                    // An item whose column key is not in this table fails the whole call with
                    // error code 5.
                    throw new MidCoreException(5, "查询字段绑定的数据列" + columnKey + "未找到!");
                }
                columnName = metaColumn.getBindingDBColumnName();
            }
        }
        // Signs 0 to 5 share one path whose operator text comes from CondSign.toString; 6 goes to
        // processBetween, 7 to processLike, 8 to processCustom and 9 to processIn.
        switch (condSign) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                condition = processCommon(ctx, columnName, conditionItem, condSign);
                break;
            case 6:
                condition = processBetween(ctx, columnName, conditionPair);
                break;
            case 7:
                condition = processLike(columnName, conditionItem);
                break;
            case 8:
                condition = processCustom(ctx, conditionPairTable, conditionItem);
                break;
            case 9:
                condition = processIn(ctx, columnName, conditionItem);
                break;
            default:
                break;
        }
        return condition;
    }

    /**
     * Appends, for each collected tag in marker order, the values registered under that tag.
     */
    private void setExpressionTagValues() {
        for (String tag : conditionExpressionTag) {
            List<Object> list = conditionValueHandler.getValuesByTag(tag);
            prepareSQL.addAllValue(list);
        }
    }

    /**
     * Type 206 goes to processDict, 242 becomes an in list around the SQL from processCompDict,
     * and any other type binds its raw value to a single placeholder.
     */
    private String processCommon(DefaultContext ctx, String columnName, ConditionItem conditionItem, int condSign) throws Throwable {
        if (conditionItem == null) {
            return "";
        }
        switch (conditionItem.getType()) {
            case 206:
                return processDict(ctx, columnName, conditionItem, condSign);
            case 242:
                return columnName + " in (" + processCompDict(ctx, conditionItem) + ")";
            default:
                ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
                // If CondSign returns ">" for the sign, the fragment is "col > ? " with one bound
                // value.
                String str = columnName + " " + CondSign.toString(condSign) + " ? ";
                conditionItemValue.addValue(conditionItem.getValue());
                conditionValueHandler.addItem(conditionItemValue);

                return str;
        }
    }

    /**
     * With no value it falls back to processDictDefault; an ItemData value binds its OID to one
     * placeholder with the given sign. Any other value type, such as a list, yields an empty
     * condition and registers nothing.
     */
    private String processDict(DefaultContext ctx, String columnName, IConditionItem conditionItem, int condSign) throws Throwable {
        String condition = "";
        Object conditionItemValueObj = conditionItem.getValue();

        if (conditionItemValueObj == null) {
            condition = processDictDefault(ctx, columnName, conditionItem);
        } else if (conditionItemValueObj instanceof ItemData) {
            condition = columnName + " " + CondSign.toString(condSign) + " ? ";
            ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
            conditionItemValue.addValue(((ItemData) conditionItemValueObj).getOID());
            conditionValueHandler.addItem(conditionItemValue);
        }
        return condition;
    }

    /**
     * Gets a dictionary policy for the item key, takes the SQL and bound values from
     * getAllChildrenSQL for a single ItemData or a list of them, and returns that SQL for the
     * caller to wrap in "in (...)".
     */
    private String processCompDict(DefaultContext ctx, IConditionItem conditionItem) throws Throwable {

        String itemKey = conditionItem.getItemKey();
        IDictPolicy dictPolicy = DictPolicyFactory.INSTANCE.createDictPolicy(ctx, itemKey);

        Object conditionItemValueObj = conditionItem.getValue();
        int stateMask = conditionItem.getStateMask();
        String condition = "";
        ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
        if (conditionItemValueObj instanceof ItemData) {
            PrepareSQL prepareSQL = dictPolicy.getAllChildrenSQL((ItemData) conditionItemValueObj, stateMask);
            conditionItemValue.addAll(prepareSQL.getPrepareValues());
            condition = prepareSQL.getSQL();
        } else if (conditionItemValueObj instanceof List<?>) {
            List<ItemData> itemDataList = (List) conditionItemValueObj;
            PrepareSQL prepareSQL = dictPolicy.getAllChildrenSQL(itemDataList, stateMask);
            conditionItemValue.addAll(prepareSQL.getPrepareValues());
            condition = prepareSQL.getSQL();
        }
        // The value entry is registered even when the value is neither ItemData nor a list; it
        // then holds no values and the returned text is empty.
        conditionValueHandler.addItem(conditionItemValue);
        return condition;
    }

    /**
     * Used only for a null value: builds "(col = 0 OR col IN (SELECT oid FROM table WHERE ...))"
     * over the item key's main table, but only when the item carries a non-empty filter; without
     * one it returns an empty string and no condition is added.
     */
    private String processDictDefault(DefaultContext ctx, String columnName, IConditionItem conditionItem) throws Throwable {
        String whereClause = "";
        if (conditionItem.getValue() == null) {
            String itemKey = conditionItem.getItemKey();
            MetaTable metaTable = ctx.getVE().getMetaFactory().getDataObject(itemKey).getMainTable();
            String tableName = metaTable.getBindingDBTableName();
            String oidColumnName = metaTable.getOIDColumn().getBindingDBColumnName();
            String subCondition = "";
            JSONObject filterJson = conditionItem.getFilter();
            if (filterJson != null && filterJson.length() > 0) {
                String enableColumnName = metaTable.get("Enable").getBindingDBColumnName();
                // The enable clause comes from the state mask and is placed before the filter SQL,
                // joined by AND.
                String enableWhereClause = DictTools.getEnableWhereClause(conditionItem.getStateMask(), enableColumnName);

                if (StringUtils.isNotBlank(enableWhereClause)) {
                    subCondition = enableWhereClause;
                }

                BaseItemFilter baseItemFilter = new BaseItemFilter();
                baseItemFilter.fromJSON(filterJson);

                PrepareSQL prepareSQL = ItemFilterUtil.getFilterSQL(ctx, baseItemFilter);
                if (StringUtils.isBlank(subCondition)) {
                    subCondition = prepareSQL.getSQL();
                } else {
                    subCondition = subCondition + " AND " + prepareSQL.getSQL();
                }
                ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
                conditionItemValue.addAll(prepareSQL.getPrepareValues());
                // Only the filter SQL contributes bound values here; the enable clause adds none.
                conditionValueHandler.addItem(conditionItemValue);
            }

            if (StringUtils.isNotBlank(subCondition)) {
                // The "= 0" branch keeps rows whose column holds 0 alongside those matching the
                // subquery.
                whereClause = "(" + columnName + " = 0 " + "OR " + columnName + " IN " + "(SELECT " + oidColumnName
                        + " FROM " + tableName + " WHERE " + subCondition + "))";
            }

        }

        return whereClause;
    }

    /**
     * Builds an in condition for a plain item: type 202 splits the value on commas, 206 goes to
     * the three-argument processDict, 242 wraps processCompDict, and any other type throws.
     */
    private String processIn(DefaultContext ctx, String columnName, ConditionItem conditionItem) throws Throwable {
        if (conditionItem == null) {
            return "";
        }
        String condition;
        ConditionItemValue conditionItemValue;
        StringBuffer stringBuffer = null;
        switch (conditionItem.getType()) {
            case 202:
                // A value "a,b,c" becomes "col in (?,?,?)" with "a", "b" and "c" bound as strings.
                String[] array = TypeConvertor.toString(conditionItem.getValue()).split(",");
                stringBuffer = new StringBuffer();
                conditionItemValue = new ConditionItemValue(conditionItem);
                stringBuffer.append(columnName).append(" in (");
                for (int i = 0; i < array.length; i++) {
                    String strValue = array[i];
                    stringBuffer.append("?,");
                    conditionItemValue.addValue(strValue);
                }
                // Removes the comma after the last placeholder.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                stringBuffer.append(")");
                condition = stringBuffer.toString();
                conditionValueHandler.addItem(conditionItemValue);
                return condition;
            case 206:
                return processDict(ctx, columnName, conditionItem);
            case 242:
                return columnName + " in (" + processCompDict(ctx, conditionItem) + ")";
            default:
                throw new RuntimeException("字段" + conditionItem.getKey() + "不应该使用in作为查询条件符号");
        }
    }

    /**
     * Turns one ItemData or a list of them into "col in (SELECT oid FROM table WHERE ...)", ANDing
     * the enable clause, the entries joined by OR, and the optional filter. A null value falls
     * back to processDictDefault, and any other value returns an empty string.
     */
    private String processDict(DefaultContext ctx, String columnName, IConditionItem conditionItem) throws Throwable {
        String condition = "";
        Object conditionItemValueObj = conditionItem.getValue();
        // A single entry is wrapped in a list so both shapes share the loop below.
        if (conditionItemValueObj instanceof ItemData) {
            ArrayList<ItemData> itemDataList = new ArrayList<>();
            itemDataList.add((ItemData) conditionItemValueObj);
            conditionItemValueObj = itemDataList;
        }
        if (conditionItemValueObj == null) {
            condition = processDictDefault(ctx, columnName, conditionItem);
        } else if (conditionItemValueObj instanceof List<?>) {
            List<ItemData> itemDataList = (List) conditionItemValueObj;
            String itemKey = conditionItem.getItemKey();
            MetaTable metaTable = ctx.getVE().getMetaFactory().getDataObject(itemKey).getMainTable();
            String tableName = metaTable.getBindingDBTableName();
            String oidColumnName = metaTable.getOIDColumn().getBindingDBColumnName();
            String leftColumnName = metaTable.get("TLeft").getBindingDBColumnName();
            String rightColumnName = metaTable.get("TRight").getBindingDBColumnName();
            StringBuffer stringBuffer = new StringBuffer();
            ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
            for (ItemData itemData : itemDataList) {
                // Entries missing from the dictionary cache are skipped and add no placeholder.
                Item item = ctx.getVE().getDictCache().getItem(itemData.getItemKey(), itemData.getOID());
                if (item != null) {
                    // Node type 0 matches its own OID with one placeholder; every other node type
                    // uses the range test below, which binds the same OID twice.
                    if (item.getNodeType() == 0) {
                        stringBuffer.append("OR " + oidColumnName + " = ? ");
                        conditionItemValue.addValue(itemData.getOID());
                        continue;
                    }
                    // Matches rows whose TLeft value lies between the chosen entry's TLeft and
                    // TRight, each read by a subquery on the OID.
                    stringBuffer.append("OR (" + leftColumnName + " BETWEEN (SELECT " + leftColumnName + " FROM ");
                    stringBuffer.append(tableName);
                    stringBuffer.append(" WHERE " + oidColumnName + " = ?");
                    conditionItemValue.addValue(itemData.getOID());
                    stringBuffer.append(") AND (SELECT " + rightColumnName + " FROM ");

                    stringBuffer.append(tableName);
                    stringBuffer.append(" WHERE " + oidColumnName + " = ?");
                    conditionItemValue.addValue(itemData.getOID());
                    stringBuffer.append(")) ");
                }
            }
            //过滤启用字段
            String enableColumnName = metaTable.get("Enable").getBindingDBColumnName();
            String enableWhereClause = DictTools.getEnableWhereClause(conditionItem.getStateMask(), enableColumnName);
            String baseCondition = "";
            if (StringUtils.isNotBlank(enableWhereClause)) {
                baseCondition = enableWhereClause;
            }

            String idCondition;
            if (stringBuffer.length() > 0) {
                // 多个节点以OR相连，加括号后再与启用、过滤条件AND
                idCondition = "(" + stringBuffer.substring(3) + ")";
                if (StringUtils.isBlank(baseCondition)) {
                    baseCondition = idCondition;
                } else {
                    baseCondition = baseCondition + " AND " + idCondition;
                }
            }

            JSONObject filterJson = conditionItem.getFilter();
            if (filterJson != null && filterJson.length() > 0) {
                BaseItemFilter baseItemFilter = new BaseItemFilter();
                baseItemFilter.fromJSON(filterJson);
                PrepareSQL prepareSQL = ItemFilterUtil.getFilterSQL(ctx, baseItemFilter);
                if (StringUtils.isBlank(baseCondition)) {
                    baseCondition = prepareSQL.getSQL();
                } else {
                    baseCondition = baseCondition + " AND " + prepareSQL.getSQL();
                }
                // Filter values come after the node values, matching the order in which the filter
                // text follows the node conditions.
                conditionItemValue.addAll(prepareSQL.getPrepareValues());
            }

            if (StringUtils.isNotBlank(baseCondition)) {
                String sql = "SELECT " + oidColumnName + " FROM " + tableName + " WHERE " + baseCondition;

                condition = (columnName + " in (" + sql + ")");
            }
            // Registered even when no text was built, in which case the condition stays empty.
            conditionValueHandler.addItem(conditionItemValue);
        }
        return condition;
    }

    /**
     * Builds "col like ? "; type 206 casts the value to ItemData and binds its OID as is, while
     * other types wrap the value in % on both sides.
     */
    private String processLike(String columnName, IConditionItem conditionItem) throws Throwable {
        if (conditionItem == null) {
            return "";
        }
        String condition = columnName + " like ? ";
        int type = conditionItem.getType();
        ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
        if (type == 206) {
            ItemData itemData = (ItemData) conditionItem.getValue();
            conditionItemValue.addValue(itemData.getOID());
            conditionValueHandler.addItem(conditionItemValue);
            return condition;
        }
        // A value "abc" becomes "%abc%", matching the text anywhere in the column.
        conditionItemValue.addValue("%" + conditionItem.getValue() + "%");
        conditionValueHandler.addItem(conditionItemValue);
        return condition;
    }

    /**
     * Produces a whole filter either from a builder class named by the item's impl or from the
     * first matching custom condition in its metadata; the pair table is set as the context's host
     * heap while this runs.
     */
    private String processCustom(DefaultContext ctx, ConditionPairTable conditionPairTable, ConditionItem conditionItem) throws Throwable {
        ctx.setHostHeap(conditionPairTable);

        ConditionItemValue conditionItemValue = new ConditionItemValue(conditionItem);
        String filter = "";
        String conditionImpl = conditionItem.getImpl();
        if (StringUtils.isNotBlank(conditionImpl)) {
            // The class is instantiated by name through the VE and filled with the DB manager,
            // pair table and item; it then supplies both the filter text and its parameters.
            AbstractConditionBuilder abstractConditionBuilder = (AbstractConditionBuilder) ReflectHelper.newInstance(ctx.getVE(), conditionImpl);
            abstractConditionBuilder.fill(ctx.getDBManager(), conditionPairTable, conditionItem);
            filter = abstractConditionBuilder.getFilter();
            List<Object> parasList = abstractConditionBuilder.getParas();
            if (parasList != null) {
                conditionItemValue.addAll(parasList);
            }
        } else {
            boolean found = false;
            MetaCondition metaCondition = conditionItem.getMetaObject();
            if (metaCondition != null) {
                Iterator<MetaCustomCondition> iterator = metaCondition.getCustoms().iterator();
                MetaCustomCondition metaCustomCondition = null;
                // Picks the first custom condition whose condition is blank or evaluates to true;
                // later entries are not examined.
                while (iterator.hasNext()) {
                    MetaCustomCondition candidate = iterator.next();
                    String candidateCondition = candidate.getCondition();
                    if (StringUtils.isBlank(candidateCondition)) {
                        metaCustomCondition = candidate;
                        break;
                    }
                    // The evaluated result is cast to Boolean, so the expression must yield a
                    // boolean.
                    if ((Boolean) ctx.getMidParser().eval(0, candidateCondition)) {
                        metaCustomCondition = candidate;
                        break;
                    }
                }
                if (metaCustomCondition != null) {
                    String filterTemplate = metaCustomCondition.getFilter();
                    // Parameter names are taken from the template before format_v2 rewrites it, so
                    // their order follows the original template.
                    List<String> paramNames = SimpleStringFormat.extrace(filterTemplate);
                    filterTemplate = SimpleStringFormat.format_v2(filterTemplate, new StringParaTableImpl());
                    HashMap<String, Object> customValues = new HashMap<String, Object>();
                    if (conditionPairTable != null) {
                        conditionPairTable.extractCustomValue(customValues);
                    }
                    // Each parameter formula is evaluated and overrides any same-named value taken
                    // from the pair table.
                    for (MetaCustomConditionPara metaCustomConditionPara : metaCustomCondition) {
                        customValues.put(metaCustomConditionPara.getKey(), ctx.getMidParser().eval(0, metaCustomConditionPara.getFormula()));
                    }
                    ArrayList<Object> paramValues = new ArrayList<>();
                    // Names with no custom value are read straight from the pair table; values are
                    // added in the same order as the names.
                    for (String paramName : paramNames) {
                        Object paramValue;
                        if (customValues.containsKey(paramName)) {
                            paramValue = customValues.get(paramName);
                        } else {
                            paramValue = conditionPairTable.getValue(paramName);
                        }
                        paramValues.add(paramValue);
                    }
                    filter = filterTemplate;
                    conditionItemValue.addAll(paramValues);
                    found = true;
                }
            }
            // With neither an impl nor a matching custom condition, the call fails with error code
            // 17 and the item key in the message.
            if (!found) {
                throw new MidCoreException(17,
                        SimpleStringFormat.format(StringTable.getString(null, "", "CustomConditionNoImpl"), conditionItem.getKey()));
            }

        }

        conditionValueHandler.addItem(conditionItemValue);
        // Clears the host heap set at the start, once the values are registered.
        ctx.setHostHeap(null);
        return filter;

    }

    /**
     * With both ends present the fragment is "col between ? and ? "; with only a head it is a
     * lower bound, and with only a tail an upper bound. Type 205 values become timestamps and type
     * 206 is rejected.
     */
    private String processBetween(DefaultContext ctx, String columnName, ConditionPair conditionPair) throws Throwable {
        ConditionItem headConditionItem = conditionPair.getHead();
        ConditionItem tailConditionItem = conditionPair.getTail();
        String condition = columnName + " between ? and ? ";
        ConditionItemValue conditionItemValue = new ConditionItemValue(conditionPair.getItem());
        if (headConditionItem != null && tailConditionItem != null) {
            condition = columnName + " between ? and ? ";
            switch (headConditionItem.getType()) {
                case 205:
                    // For a date-only item the head moves to 00:00:00 and the tail to 23:59:59 of
                    // their days, so the whole last day falls inside the range.
                    conditionItemValue.addValue(getDictPickerValue(headConditionItem.getValue(), 0, 0, 0, headConditionItem.isOnlyDate()));
                    conditionItemValue.addValue(getDictPickerValue(tailConditionItem.getValue(), 23, 59, 59, tailConditionItem.isOnlyDate()));
                    break;
                case 206:
                    throw new RuntimeException("字典字段" + headConditionItem.getKey() + "不应该使用between作为查询条件符号,应使用in符号");
                default:
                    conditionItemValue.addValue(headConditionItem.getValue());
                    conditionItemValue.addValue(tailConditionItem.getValue());
                    break;
            }
            conditionValueHandler.addItem(conditionItemValue);
        } else if (headConditionItem != null) {
            // Head only: type 205 binds a start-of-day timestamp to ">= ?", and other types go to
            // processCommon with sign 2.
            int controlType = headConditionItem.getType();

            condition = columnName + " >= ?";
            switch (controlType) {
                case 205:
                    conditionItemValue.addValue(getDictPickerValue(headConditionItem.getValue(), 0, 0, 0, headConditionItem.isOnlyDate()));
                    conditionValueHandler.addItem(conditionItemValue);
                    return condition;
                default:
                    // The ">= ?" text set above is replaced by the fragment from processCommon,
                    // whose value is registered under the head item.
                    condition = processCommon(ctx, columnName, headConditionItem, 2);
            }
        } else if (tailConditionItem != null) {
            // Tail only: the mirror case, with an end-of-day timestamp for type 205 and sign 4 for
            // other types.
            int controlType = tailConditionItem.getType();

            condition = columnName + " <= ?";
            switch (controlType) {
                case 205:
                    conditionItemValue.addValue(getDictPickerValue(tailConditionItem.getValue(), 23, 59, 59, tailConditionItem.isOnlyDate()));
                    conditionValueHandler.addItem(conditionItemValue);
                    return condition;
                default:
                    condition = processCommon(ctx, columnName, tailConditionItem, 4);
            }
        }
        return condition;
    }

    /**
     * Converts the value to a Date and, when specifyTime is true, sets its time of day to the
     * given hour, minute and second before wrapping it as a Timestamp; callers pass isOnlyDate as
     * specifyTime.
     */
    private static Timestamp getDictPickerValue(Object dateObj, int hour, int min, int sec, boolean specifyTime) {
        Date date = TypeConvertor.toDate(dateObj);
        if (specifyTime) {
            date = DateUtil.getDate(date, hour, min, sec);
        }
        return new Timestamp(date.getTime());
    }

    /**
     * Builds the AND-joined filter for this table's untagged pairs and appends their values, then
     * adds the composite subquery and its values; returns an empty string when there is no pair
     * table.
     */
    public String getConditionFilter(DefaultContext ctx) throws Throwable {
        String condition = "";

        // 如果条件值列表为空直接返回
        if (conditionPairTable == null) {
            return condition;
        }

        // 1、处理常规的条件值
        ArrayList<ConditionPair> conditionPairList = conditionPairTable.getPairList(metaTable.getKey());
        if (conditionPairList != null && conditionPairList.size() > 0) {
            for (Iterator<ConditionPair> iterator = conditionPairList.iterator(); iterator.hasNext();) {
                ConditionPair conditionPair = iterator.next();
                String tag = conditionPair.getItem().getTag();

                // 调用处理条件的方法，获取条件字符串
                if (StringUtils.isBlank(tag)) {
                    // Tagged pairs are skipped here because processCondition places them at their
                    // markers.
                    String pairCondition = this.processConditionPair(ctx, conditionPair);
                    // The key is recorded even when the condition is blank, so setPairValues still
                    // asks for its values.
                    conditionPairKeys.add(conditionPair.getItem().getKey());
                    if (StringUtils.isBlank(condition)) {
                        // Blank fragments are never joined, so no stray " and " appears.
                        condition = pairCondition;
                    } else {
                        if (StringUtils.isNotBlank(pairCondition)) {
                            condition = condition + " and " + pairCondition;
                        }
                    }
                }
            }
        }

        // Pair values enter prepareSQL before the composite values, matching the text order: pair
        // conditions first, composite subquery after.
        setPairValues();

        // 2、处理含有多级查询值的条件值
        if (conditionPairTable.getHighMapSize() > 0) {
            // Runs only when the high map has entries.
            String highCondition = this.getConditionFilterHighMap(ctx);

            if (StringUtils.isBlank(condition)) {
                condition = highCondition;
            } else if (StringUtils.isNotBlank(highCondition)) {
                condition = condition + " and " + highCondition;
            }
        }
        setCompValues();
        return condition;
    }

    /**
     * Fetches values by item key in the order the untagged pairs were processed.
     */
    private void setPairValues() {
        for (String itemKey : conditionPairKeys) {
            List<Object> conditionValueList = conditionValueHandler.getValuesByItemKey(itemKey);
            prepareSQL.addAllValue(conditionValueList);
        }
    }

    /**
     * Fetches values by position 0 to n-1, one position per visited composite item, skipping
     * positions that return no list.
     */
    private void setCompValues() {
        for (int i = 0; i < conditionCompKeys.size(); i++) {
            List<Object> conditionValueList = conditionValueHandler.getValuesByHighItemIndex(i);
            if (conditionValueList != null) {
                prepareSQL.addAllValue(conditionValueList);
            }
        }
    }

    /**
     * Builds "soid in (select table.soid from table [left join ...] where ...) ", where each map
     * key names a table before its first dot. Each item adds optional brackets, its condition and
     * a logical symbol, and items from other tables reach the main table through a left join.
     */
    private String getConditionFilterHighMap(DefaultContext ctx) throws Throwable {
        IDBManager dbManager = ctx.getDBManager();

        StringBuilder sqlBuilder = new StringBuilder();
        String tableName = metaTable.getBindingDBTableName();
        String soidColumnName = metaTable.getSOIDColumn().getDBColumnName();
        // Only the outer SOID column and the FROM table name are escaped; the select list uses the
        // raw table and column names.
        sqlBuilder.append(dbManager.keyWordEscape(soidColumnName));
        sqlBuilder.append(" in (select ");
        sqlBuilder.append(tableName + "." + soidColumnName);
        sqlBuilder.append(" from ");
        sqlBuilder.append(dbManager.keyWordEscape(tableName));

        String leftJoinSql = " left join %s on %s.%s = %s.%s ";

        StringBuilder whereBuilder = new StringBuilder();
        Iterator<Map.Entry<String, ArrayList<CompConditionItem>>> iterator = conditionPairTable.getHighMap().entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<CompConditionItem>> entry = iterator.next();
            // A key like "T2.Amount" yields join table "T2".
            String joinTableName = entry.getKey().split("\\.")[0];
            ArrayList<CompConditionItem> compConditionItemList = entry.getValue();

            // 非主表的条件需要关联对应的表
            if (!tableName.equals(joinTableName)) {
                // For each entry whose table is not the main table, joins the main table's OID
                // column to the other table's SOID column.
                sqlBuilder.append(String.format(leftJoinSql, dbManager.keyWordEscape(joinTableName), tableName,
                        metaTable.getOIDColumn().getBindingDBColumnName(), joinTableName, "SOID"));
            }

            for (CompConditionItem compConditionItem : compConditionItemList) {
                StringBuilder stringBuilder = new StringBuilder();
                String condition, columnName;

                // A bracket value of 0 means none; nonzero values are rendered by BracketType,
                // each followed by a space.
                if (compConditionItem.getLeftBrac() != 0) {
                    stringBuilder.append(BracketType.toString(compConditionItem.getLeftBrac()));
                    stringBuilder.append(" ");
                }

                // Column text is "tableKey.columnKey " with a trailing space, so generated
                // fragments have a double space before the operator.
                columnName = compConditionItem.getTableKey() + "." + compConditionItem.getColumnKey() + " ";
                int condSign = compConditionItem.getSign();
                // Signs other than 0 to 5, 7 and 9 add no condition text, though the item's
                // brackets and logical symbol are still written.
                switch (condSign) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        switch (compConditionItem.getType()) {
                            case 206:
                                condition = processDict(ctx, columnName, compConditionItem, condSign);
                                break;
                            case 242:
                                condition = columnName + " in (" + processCompDict(ctx, compConditionItem) + ")";
                                break;
                            default:
                                // Same single-placeholder form as the default branch of
                                // processCommon, registered under the composite item.
                                condition = columnName + " " + CondSign.toString(condSign) + " ? ";
                                ConditionItemValue conditionItemValue = new ConditionItemValue(compConditionItem);
                                conditionItemValue.addValue(compConditionItem.getValue());
                                conditionValueHandler.addItem(conditionItemValue);
                        }
                        stringBuilder.append(condition);
                        break;
                    }
                    // like 条件
                    case 7:
                        // 构造查询条件
                        stringBuilder.append(processLike(columnName, compConditionItem));
                        break;
                    // in 条件
                    case 9:
                        // 构造查询条件
                        stringBuilder.append(processIn(ctx, columnName, compConditionItem));
                        break;
                }

                if (compConditionItem.getRightBrac() != 0) {
                    stringBuilder.append(BracketType.toString(compConditionItem.getRightBrac()));
                    stringBuilder.append(" ");
                }
                if (compConditionItem.getLogical() != 0) {
                    stringBuilder.append(LogicalSymbol.toString(compConditionItem.getLogical()));
                    stringBuilder.append(" ");
                }

                condition = stringBuilder.toString();
                // The key is recorded even for a blank fragment, so every visited item takes one
                // index in setCompValues.
                conditionCompKeys.add(compConditionItem.getKey());
                if (StringUtils.isNotBlank(condition)) {
                    // " where " is written once, before the first non-blank fragment; the
                    // connectors between fragments come only from each item's logical symbol.
                    if (whereBuilder.length() == 0) {
                        whereBuilder.append(" where ");
                    }
                    whereBuilder.append(condition);
                }
            }
        }
        sqlBuilder.append(whereBuilder);
        // Closes the in subquery; with no non-blank fragment the subquery has no WHERE and selects
        // every row of the joined tables.
        sqlBuilder.append(") ");
        return sqlBuilder.toString();
    }

    // 复杂条件中in查询条件符号的处理方式
    @SuppressWarnings({"rawtypes", "unchecked"})
    private String processIn(DefaultContext ctx, String columnName, CompConditionItem compConditionItem) throws Throwable {
        if (compConditionItem == null) {
            return "";
        }
        String condition;
        ConditionItemValue compConditionItemValue;
        StringBuffer sb;
        // Types 202 and 215 become a comma-split list of placeholders, as in the plain processIn;
        // 206 and 242 go to processDict and processCompDict, and other types throw.
        switch (compConditionItem.getType()) {
            case 202:
            case 215:
                compConditionItemValue = new ConditionItemValue(compConditionItem);
                String[] array = TypeConvertor.toString(compConditionItem.getValue()).split(",");
                sb = new StringBuffer();
                sb.append(columnName).append(" in (");
                for (int i = 0; i < array.length; i++) {
                    String str = array[i];
                    sb.append("?,");
                    compConditionItemValue.addValue(str);
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
                condition = sb.toString();
                conditionValueHandler.addItem(compConditionItemValue);
                return condition;
            case 206:
                return processDict(ctx, columnName, compConditionItem);
            case 242:
                return columnName + " in (" + processCompDict(ctx, compConditionItem) + ")";
            default:
                throw new RuntimeException("字段" + compConditionItem.getKey() + "不应该使用in作为查询条件符号");
        }
    }
}
