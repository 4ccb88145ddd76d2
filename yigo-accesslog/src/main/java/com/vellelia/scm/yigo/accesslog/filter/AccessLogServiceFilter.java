/*
 * Records service calls as access-log entries when their form is configured for logging.
 * preProcess refreshes the static set of configured forms. postProcess and errorProcess each build
 * an AccessLogVO through getContextInfos, then save it with result 1 or 0. getContextInfos layers
 * request parameters, the headinfos JSON, the context's Document (or, when it has none, document
 * JSON taken from the parameters), the data object and cached metadata captions. On success a
 * DefaultContext also gets its document file saved; on error a random identifier names the error
 * file saved with the exception. Form captions, form types and data names are memoised in static
 * synchronized maps, with "" marking keys that have no metadata.
 */
package com.vellelia.scm.yigo.accesslog.filter;

import com.vellelia.scm.yigo.accesslog.filter.inf.IAccessLogService;
import com.vellelia.scm.yigo.accesslog.filter.service.AccessLogService;
import com.vellelia.scm.yigo.accesslog.filter.vo.AccessLogVO;
import com.vellelia.scm.yigo.api.service.annotation.ServiceFilterInfo;
import com.vellelia.yigo.common.def.FormType;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 访问日志服务
 *
 */
@ServiceFilterInfo(serviceId = "*")
public class AccessLogServiceFilter implements IServiceFilter {

  // 日志
  private static final Logger log = LoggerFactory.getLogger(AccessLogServiceFilter.class);
  // 单据编号字段可能出现的字段名
  private static final String[] ORDER_NUMBER_FIELDS = new String[] {"No", "Code"};
  // 单据状态字段可能出现的字段名
  private static final String[] ORDER_STATUS_FIELDS = new String[] {"Status"};
  // 需要记录到 refs 中的请求参数键
  private static final String[] PARAM_REF_KEYS = new String[] {"oid", "itemKey", "itemData", "objectKey", "sql", "extSvrName", "OID", "key", "parameters"};
  // 默认系统标识
  private static final String DEFAULT_SYS_IDENTITY = "default";
  // 缓存 form key => form caption
  private static Map<String, String> formCaptionMap = Collections.synchronizedMap(new HashMap<String, String>());
  // 缓存 form key => form type
  private static Map<String, String> formTypeMap = Collections.synchronizedMap(new HashMap<String, String>());
  // 缓存 data key => data caption
  private static Map<String, String> dataNameMap = Collections.synchronizedMap(new HashMap<String, String>());
  // 访问日志 服务接口
  private static IAccessLogService accessLogService = new AccessLogService();
  // 配置项 需要记录上的表单
  private static Set<String> deployForm = new HashSet<String>();

  /**
   * 前置处理事件
   */
  public void preProcess(IServiceContext context, Map<String, Object> paras) throws Throwable {
    // The set is static and reassigned on every request, so all instances and threads see whatever
    // the latest preProcess loaded.
    deployForm = AccessLogService.getDeployForm();
    log.debug("[PRE-PROCESS], args " + paras);
  }

  @Override
  public void finalProcess(IServiceContext context, Map<String, Object> paras) throws Throwable {
  }

  @Override
  public void postProcess(IServiceContext context, Map<String, Object> paras) throws Throwable {
    AccessLogVO vo = getContextInfos(context, paras);
    // An entry is written only when the form key and operation key are both non-blank and the set
    // holds that form key or "all".
    if (StringUtils.isNotBlank(vo.getFormKey()) && StringUtils.isNotBlank(vo.getOptKey()) && null != vo && (deployForm.contains(vo.getFormKey()) || deployForm.contains("all"))) {
      // 服务正常执行
      vo.setServiceResult(1);
      // saveDocumentFile takes a DefaultContext; other context types get only the log row.
      if (context instanceof DefaultContext) {
        accessLogService.saveDocumentFile((DefaultContext) context, vo);
      }
      accessLogService.saveAccessLog(vo);
    }
  }

  @Override
  public void errorProcess(IServiceContext context, Map<String, Object> paras, Throwable e) throws Throwable {
    AccessLogVO vo = getContextInfos(context, paras);
    // Same gate as postProcess, and in addition an exception must be present.
    if (StringUtils.isNotBlank(vo.getFormKey()) && StringUtils.isNotBlank(vo.getOptKey()) && null != vo && null != e && (deployForm.contains(vo.getFormKey()) || deployForm.contains("all"))) {
      // 服务不能正常执行
      vo.setServiceResult(0);
      // The same vo, carrying this identifier, is passed to both saveAccessLog and saveErrorFile.
      vo.setErrorFile(UUID.randomUUID().toString());
      accessLogService.saveAccessLog(vo);
      /** 保存异常文件 */
      accessLogService.saveErrorFile(vo, e);
      log.warn("[ERROR-PROCESS], EX=" + e.getClass().getName() + ": " + e.getMessage());
    }
  }

  @Override
  public void checkSecurity(IServiceContext context, Map<String, Object> paras) throws Throwable {

  }

  /**
   * 处理 service.headinfos 中的信息
   *
   * @param vo
   * @param paras
   */
  private void handleHeadInfos(AccessLogVO vo, Map<String, Object> paras) {
    if (null != paras.get("headinfos")) {
      // The value is parsed as JSON text through toString; text that is not a JSON object makes
      // the constructor throw, and the exception leaves the filter method.
      JSONObject h = new JSONObject(paras.get("headinfos").toString());
      if (h.has("Sys_Opt")) {
        vo.setOptKey((String)h.get("Sys_Opt"));
      }
      if (h.has("Sys_Opt_Type")) {
        vo.setOptType((String)h.get("Sys_Opt_Type"));
      }
      if (h.has("Sys_Opt_Caption")) {
        vo.setOptName((String)h.get("Sys_Opt_Caption"));
      }
      if (h.has("Sys_Opt_Desc")) {
        vo.setOptDesc((String)h.get("Sys_Opt_Desc"));
      }
      if (h.has("Sys_Opt_FormKey")) {
        // The form key and caption from headinfos only fill gaps, so the "formKey" request
        // parameter set earlier in handleBaseInfo wins. The operation fields above overwrite
        // unconditionally.
        if (null == vo.getFormKey()) {
          vo.setFormKey((String)h.get("Sys_Opt_FormKey"));
        }
      }
      if (h.has("Sys_Opt_FormCaption")) {
        if (null == vo.getFormCaption()) {
          vo.setFormCaption((String)h.get("Sys_Opt_FormCaption"));
        }
      }
    }
  }

  /**
   * 处理 cache 中的 formCaptionMap,formTypeMap,dataNameMap
   *
   * @param context
   * @param vo
   */
  private void handleCaptionInfo(DefaultContext context, AccessLogVO vo) {
    // 获取单据（表单）名称和单据（表单）类型
    String f = vo.getFormKey(), name = vo.getFormCaption();
    try {
      if (StringUtils.isNotBlank(f)) {
        // The form is fetched on every call, even when both caches already hold the key, and is
        // shared by the caption and type branches.
        MetaForm form = context.getVE().getMetaFactory().getMetaForm(f);
        if (StringUtils.isBlank(name)) {
          // For an unknown key "X", the first call leaves the caption null and caches ""; later
          // calls then set the caption to "". These maps are never cleared in this class.
          if (null != formCaptionMap.get(f)) {
            vo.setFormCaption(formCaptionMap.get(f));
          } else {
            if (null != form) {
              String caption = form.getCaption();
              vo.setFormCaption(caption);
              formCaptionMap.put(f, caption);
            } else {
              // 将 null 值也置入缓存 避免无效重复获取
              formCaptionMap.put(f, "");
            }
          }
        }
        // The type is resolved even when a caption was already supplied.
        if (null != formTypeMap.get(f)) {
          vo.setFormType(formTypeMap.get(f));
        } else {
          if (null != form) {
            String formType = FormType.toString(form.getFormType());
            vo.setFormType(formType);
            formTypeMap.put(f, formType);
          } else {
            // 将 null 值也置入缓存 避免无效重复获取
            formTypeMap.put(f, "");
          }
        }
      }
    } catch (Throwable e) {
      // Metadata errors are logged and swallowed so that the data-name lookup below still runs.
      log.error("AccessLogServiceUtil 通过 key '" + f + "' 获取 MetaForm Caption 及 Type 错误.", e);
    }
    // 获取DataObject名称
    String k = vo.getDataKey(), d = vo.getDataName();
    // This runs only when the context's data object did not already supply a name.
    if (StringUtils.isBlank(d) && StringUtils.isNotBlank(k)) {
      k = k.trim();
      try {
        // A cache hit returns early; this is the method's last step.
        if (null != dataNameMap.get(k)) {
          vo.setDataName(dataNameMap.get(k));
          return;
        }
        if (MetaFactory.getGlobalInstance() != null) {
          MetaDataObject dataObject = MetaFactory.getGlobalInstance().getDataObject(k);
          if (null != dataObject) {
            String caption = dataObject.getCaption();
            vo.setDataName(caption);
            dataNameMap.put(k, caption);
          } else {
            dataNameMap.put(k, "");
          }
        } else {
          // Without a global meta factory the key is cached as "", so it is not retried later.
          dataNameMap.put(k, "");
        }
      } catch (Throwable e) {
        log.error("AccessLogServiceUtil 通过 key '" + k + "' 获取 DataObject Name 错误.", e);
      }
    }
  }

  // 获取上下文信息
  private AccessLogVO getContextInfos(IServiceContext context, Map<String, Object> paras) {
    // Order matters: base info comes before headinfos so the formKey parameter wins, and the OID
    // is set before handleDocumentInfo tests it for docIsNew.
    AccessLogVO vo = new AccessLogVO();
    // 从请求中初始化信息
    handleBaseInfo(vo, paras);
    handleHeadInfos(vo, paras);
    if (context instanceof DefaultContext) {
      DefaultContext dataContext = (DefaultContext) context;
      vo.setOperatorId(dataContext.getEnv().getUserID());
      // 服务操作对象 id
      if (dataContext.getOID() > 0) {
        vo.setDocOId(dataContext.getOID());
      }
      // 从 document 初始化信息
      handleDocumentInfo(vo, dataContext);
      // 如果 document 在 context 中为空 在参数中获取相关信息
      handlerNullDocInfo(vo, dataContext, paras);
      // 获取 main obj 信息
      if (null != dataContext.getDataObject()) {
        // These overwrite the data key and name whenever a data object exists, which makes
        // handleCaptionInfo skip its lookup.
        vo.setDataKey(dataContext.getDataObject().getKey());
        vo.setDataName(dataContext.getDataObject().getCaption());
      }
      // 从缓存获取表单名称或类型...
      handleCaptionInfo(dataContext, vo);
    } else {
      // 非 DefaultContext 只返回基础信息
      return vo;
    }
    // 获取操作人员ip
    vo.setOptIp(context.getVE().getEnv().getClientIP());
    return vo;
  }

  // 处理上下文中的基础数据
  private void handleBaseInfo(AccessLogVO vo, Map<String, Object> paras) {
    // Every entry gets the fixed identity "default" and the time the vo is built, which is after
    // the service has run.
    vo.setSysIdentity(DEFAULT_SYS_IDENTITY);
    vo.setOptTime(new Date());
    if (null != paras.get("service")) {
      // 服务标识
      vo.setService((String) paras.get("service"));
    }
    if (null != paras.get("cmd")) {
      // 操作指令标识
      vo.setServiceCmd((String) paras.get("cmd"));
    }
    // paras 部分
    if (null != paras.get("formKey")) {
      vo.setFormKey((String) paras.get("formKey"));
    }
    // service_args 信息
    Map<String, Object> serviceArgs = new HashMap<String, Object>();
    if (null != paras.get("paras")) {
      serviceArgs.put("paras", paras.get("paras"));
    }
    Map<String, Object> refs = new HashMap<String, Object>();
    // Only these keys go into refs; simple values and JSON objects are kept as they are, a map
    // becomes a JSONObject of its entries, and anything else is wrapped as a bean-style JSONObject.
    for (int i = 0; i < PARAM_REF_KEYS.length; i++) {
      String k = PARAM_REF_KEYS[i];
      Object v = paras.get(k);
      if (null != v) {
        if (v instanceof String || v instanceof Number || v instanceof Date || v instanceof JSONObject) {
          refs.put(k, v);
        } else if (v instanceof Map) {
          refs.put(k, new JSONObject((Map<?, ?>) v));
        } else {
          refs.put(k, (new JSONObject(v)));
        }
      }
    }
    // refs is added only when at least one listed key is present.
    if (refs.size() > 0) {
      serviceArgs.put("refs", refs);
    }
    // Both are HashMaps, so this is Java map text such as "{refs={oid=5}}", not JSON.
    vo.setServiceArgs(serviceArgs.toString());
  }

  // 处理 paras + context 数据
  private void handlerNullDocInfo(AccessLogVO vo, final DefaultContext context, final Map<String, Object> paras) {
    Object doc = null;
    Document document = context.getDocument();
    if (null != document) {
      // context 获取到 doc 信息 忽略处理
      return;
    }
    if (null != paras.get("cmd")) {
      // PrintPDF sends its document under "doc", and other commands under "document". The
      // blank-text check applies only to the latter.
      if ("PrintPDF".equals(paras.get("cmd"))) {
        doc = paras.get("doc");
        if (null == doc) {
          return;
        }
      } else {
        doc = paras.get("document");
        if (null == doc || StringUtils.isBlank(doc.toString())) {
          return;
        }
      }
      // 获取 doc 中的信息
      JSONObject headJsonObject = new JSONObject(doc.toString());
      // 获取其他单据信息
      if (!headJsonObject.isNull("oid")) {
        // Each field is read only when present and not JSON null.
        vo.setDocOId(headJsonObject.getLong("oid"));
      }
      // 获取 verid
      if (!headJsonObject.isNull("dverid")) {
        vo.setDocVerId(headJsonObject.getInt("dverid"));
      }
      if (!headJsonObject.isNull("mainTableKey")) {
        // 获取业务单据状态
        String mkey = headJsonObject.getString("mainTableKey");
        // 获取数据
        if (!headJsonObject.isNull("table_list")) {
          JSONArray tables = headJsonObject.getJSONArray("table_list");
          for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            // Only the table whose key equals mainTableKey is read, though the loop still walks
            // every table.
            if (mkey.equals(table.getString("key"))) {
              // 找到 no 和 head.status（no 和 status 键值为约定好的）
              int noIndex = -1, statusIndex = -1;
              if (null != table.optJSONArray("columns")) {
                JSONArray columns = table.getJSONArray("columns");
                // 找到 No,head.Status 键值对应 index
                for (int i2 = 0; i2 < columns.length(); i2++) {
                  JSONObject column = columns.getJSONObject(i2);
                  // Only the exact column keys "No" and "Status" are matched here, unlike
                  // ORDER_NUMBER_FIELDS, which also accepts "Code".
                  if ("No".equals(column.getString("key"))) {
                    noIndex = column.getInt("index");
                  } else if ("Status".equals(column.getString("key"))) {
                    statusIndex = column.getInt("index");
                  }
                  // 两者都已找到
                  if (noIndex != -1 && statusIndex != -1) {
                    // Scanning stops as soon as both indexes are known.
                    break;
                  }
                }
              }
              // 获取 No,head.Status 键值信息
              if (null != table.optJSONArray("all_data_rows")) {
                JSONArray dataRows = table.getJSONArray("all_data_rows");
                // Only the first data row is read, since the main table's header values sit there.
                if (dataRows.length() > 0 && null != dataRows.get(0)) {
                  JSONObject firstRow = dataRows.getJSONObject(0);
                  if (null != firstRow.optJSONArray("data")) {
                    JSONArray rowData = firstRow.getJSONArray("data");
                    // 获取 head.Status
                    if (statusIndex != -1 && !rowData.isNull(statusIndex)) {
                      vo.setDocStatus(rowData.getInt(statusIndex));
                    }
                    // 获取 No
                    if (noIndex != -1 && !rowData.isNull(noIndex)) {
                      vo.setDocNo(rowData.getString(noIndex));
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // 处理上下文中 document 相关信息
  private void handleDocumentInfo(AccessLogVO vo, final DefaultContext context) {
    final Document document = context.getDocument();
    if (null == document) {
      // 上下文中缺失 document 信息
      return;
    }
    // The version is set whenever a document exists. Example: OID 42 with VERID 0 marks the
    // document as new.
    vo.setDocVerId(document.getVERID());
    if (vo.getDocOId() > 0 && vo.getDocVerId() == 0) {
      vo.setDocIsNew(1);
    }
    try {
      // 获取 doc 中的 orderNumber
      MetaDataObject metaDataObject = document.getMetaDataObject();
      // A missing meta object gives a blank key, and the table lookup is skipped.
      String key = (null == metaDataObject) ? "" : metaDataObject.getMainTableKey();
      if (StringUtils.isNotBlank(key)) {
        DataTable mainTable = document.get(key);
        if ((null != mainTable) && mainTable.first()) {
          // Status falls back to 0, and the number falls back to "" when neither No nor Code can
          // be read.
          Number status = tryGetNumberValue(mainTable, ORDER_STATUS_FIELDS, 0);
          vo.setDocStatus(status.intValue());
          String docNo = tryGetStringValue(mainTable, ORDER_NUMBER_FIELDS, "");
          vo.setDocNo(docNo);
        }
      }
    } catch (Exception ex) {
      // Errors are logged and swallowed; the version already set stays on the vo.
      log.error("AccessLogServiceUtil 处理 Document 信息错误.", ex);
    }
  }

  /**
   * Returns the value of the first field that getObject reads without throwing, even if that value
   * is null. Only exceptions move on to the next field. Example: {"No","Code"} with No absent but
   * readable Code 1001 gives 1001; the default is returned only if every field throws.
   */
  private static Object tryGetValue(DataTable data, String[] fields, Object defValue) {
    Object result = defValue;
    for (String fld : fields) {
      try {
        result = data.getObject(fld);
        return result;
      } catch (Exception ex) {
      }
    }
    return result;
  }

  /**
   * A null value gives the default. Any other non-Number is converted to BigDecimal, for example
   * "3" becomes 3. If the conversion throws, the default is returned.
   */
  private static Number tryGetNumberValue(DataTable data, String[] fields, Number defValue) {
    Object value = tryGetValue(data, fields, defValue);
    if (null != value) {
      if (value instanceof Number) {
        return (Number) value;
      }
      try {
        return (Number) ConvertUtils.convert(value, BigDecimal.class);
      } catch (Exception ex) {
      }
    }
    return defValue;
  }

  /**
   * A null value gives the default; anything else uses toString, so a numeric Code 1001 becomes
   * "1001".
   */
  private static String tryGetStringValue(DataTable data, String[] fields, String defValue) {
    Object value = tryGetValue(data, fields, defValue);
    if (null != value) {
      return value.toString();
    }
    return defValue;
  }

}
