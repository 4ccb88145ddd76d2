package com.vellelia.scm.yigo.accesslog.filter;

import com.vellelia.scm.yigo.accesslog.filter.inf.IAccessLogService;
import com.vellelia.scm.yigo.accesslog.filter.service.AccessLogService;
import com.vellelia.scm.yigo.accesslog.filter.vo.AccessLogVO;
import com.vellelia.scm.yigo.process.annotation.ServiceFilterInfo;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MidService 操作日志前后置过滤器
 */
@ServiceFilterInfo(serviceId = "*")
public class AccessLogServiceFilter implements IServiceFilter {

	private static final Logger log = LoggerFactory.getLogger(AccessLogServiceFilter.class);

	// 单据号可能在 No / Code 字段存放
	private static final String[] ORDER_NUMBER_FIELDS = { "No", "Code" };
	// 单据状态可能在 Status 字段存放
	private static final String[] ORDER_STATUS_FIELDS = { "Status" };
	// 参数中可能出现的引用字段列表
	private static final String[] PARAM_REF_KEYS = { "oid", "itemKey", "itemData",
			"objectKey", "sql", "extSvrName", "OID", "key", "parameters" };
	//存储无标识的日志
	private static final String DEFAULT_SYS_IDENTITY = "default";

	// 存储表单到标题的映射
	private static HashMap<String, String> formCaptionMap = new HashMap<String, String>();
	// 存储表单类型的映射
	private static HashMap<String, String> formTypeMap = new HashMap<String, String>();
	// 存储数据对象到标题的映射
	private static HashMap<String, String> dataNameMap = new HashMap<String, String>();
	
	private static IAccessLogService accessLogService = new AccessLogService();

	private static Set<String> deployForm = new HashSet<>();

	@Override
	public void preProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
		// The deployed form set is reloaded before every service call, so postProcess and
		// errorProcess see the value from the most recent preProcess.
		deployForm = AccessLogService.getDeployForm();
		log.debug("[PRE-PROCESS], args " + args);
	}

	@Override
	public void postProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
		// 获取上下文信息
		AccessLogVO infos = getContextInfos(c, args);
		// A null or unlisted form key is skipped unless the "all" marker is present.
		if(null != infos && ((deployForm.contains(infos.getFormKey())) || deployForm.contains("all"))) {
			infos.setServiceResult(1);
			if(c instanceof DefaultContext) {
				accessLogService.saveDocumentFile((DefaultContext)c, infos);
			}
			accessLogService.saveAccessLog(infos);
		}
	}

	@Override
	public void errorProcess(IServiceContext c, Map<String, Object> args, Throwable ex) throws Throwable {
		AccessLogVO infos = getContextInfos(c, args);
		if(null != infos && null != ex) {
			if( (deployForm.contains(infos.getFormKey())) || deployForm.contains("all")) {
				infos.setServiceResult(0);
				// The random name is set before both saves so the access log row and the error
				// file share the same identifier.
				infos.setErrorFile(UUID.randomUUID().toString());
				accessLogService.saveAccessLog(infos);
				accessLogService.saveErrorFile(infos, ex);
				
				log.warn("[ERROR-PROCESS], EX=" + ex.getClass().getName() + ": " + ex.getMessage());
			}
		}
	}

	@Override
	public void finalProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
	}

	@Override
	public void checkSecurity(IServiceContext c, Map<String, Object> args) throws Throwable {
	}

	/**
	 * 通过 headinfos 获取 Sys_Opt* 相关参数，其中 Sys_Opt_FormKey/Sys_Opt_FormCaption 只作为表单标识/表单名称为空时备选值
	 * @param vo
	 * @param args
	 */
	private void handleHeadInfos(AccessLogVO vo, Map<String, Object> args) {
		if (null == args.get("headinfos")) {
			return;
		}
		JSONObject headInfos = new JSONObject(args.get("headinfos").toString());
		if (headInfos.has("Sys_Opt")) {
			// 操作标识 Opt Key
			vo.setOptKey((String) headInfos.get("Sys_Opt"));
		}
		if (headInfos.has("Sys_Opt_Type")) {
			// 操作类型 Opt Type
			vo.setOptType((String) headInfos.get("Sys_Opt_Type"));
		}
		if (headInfos.has("Sys_Opt_Caption")) {
			// 操作名称 Opt Name
			vo.setOptName((String) headInfos.get("Sys_Opt_Caption"));
		}
		if (headInfos.has("Sys_Opt_Desc")) {
			// 操作描述 Opt Desc
			vo.setOptDesc((String) headInfos.get("Sys_Opt_Desc"));
		}
		// Header form key and caption are only fallbacks; values already set from args are not
		// overwritten.
		if (headInfos.has("Sys_Opt_FormKey") && null == vo.getFormKey()) {
			// 表单标识 Form Key
			vo.setFormKey((String) headInfos.get("Sys_Opt_FormKey"));
		}
		if (headInfos.has("Sys_Opt_FormCaption") && null == vo.getFormCaption()) {
			// 表单名称 Form Caption
			vo.setFormCaption((String) headInfos.get("Sys_Opt_FormCaption"));
		}
	}

	/**
	 * 处理表单与数据对象的标题信息
	 * 
	 * @param ctx 上下文信息
	 * @param vo  日志信息
	 */
	private void handleCaptionInfo(DefaultContext ctx, AccessLogVO vo) {
		String formKey = vo.getFormKey(), formCaption = vo.getFormCaption();
		try {
			if (StringUtils.isNotBlank(formKey)) {// 检测表单标题及类型信息
				MetaForm metaForm = ctx.getVE().getMetaFactory().getMetaForm(formKey);
				// 检测表单标题
				if (StringUtils.isBlank(formCaption)) {
					// An empty string is cached for unknown forms, so the metadata is not queried
					// again, but the blank caption is never copied to the log.
					if (null != formCaptionMap.get(formKey)) {
						vo.setFormCaption(formCaptionMap.get(formKey));
					} else if (null != metaForm) {
						String caption = metaForm.getCaption();
						vo.setFormCaption(caption);
						formCaptionMap.put(formKey, caption);
					} else
						formCaptionMap.put(formKey, "");
				}
				// 检测表单类型
				if (null != formTypeMap.get(formKey)) {
					vo.setFormType(formTypeMap.get(formKey));
				} else if (null != metaForm) {
					String formType = FormType.toString(metaForm.getFormType());
					vo.setFormType(formType);
					formTypeMap.put(formKey, formType);
				} else
					formTypeMap.put(formKey, "");
			}
		} catch (Throwable e) {
			log.error(
					"AccessLogServiceUtil 通过 key '" + formKey + "' 获取 MetaForm Caption 及 Type 错误.",
					e);
		}
		String dataKey = vo.getDataKey(), dataName = vo.getDataName();
		if (StringUtils.isBlank(dataName) && StringUtils.isNotBlank(dataKey)) {// 通过数据对象标识获取数据名称
			// The trimmed key is used for the cache and lookup, but the log keeps the untrimmed
			// key.
			dataKey = dataKey.trim();
			try {
				if (null != dataNameMap.get(dataKey)) {
					vo.setDataName(dataNameMap.get(dataKey));
				} else {
					// Uses the global metadata factory rather than the context's, unlike the form
					// lookup.
					MetaDataObject dataObj = MetaFactory.getGlobalInstance().getDataObject(dataKey);
					if (null != dataObj) {
						String name = dataObj.getCaption();
						vo.setDataName(name);
						dataNameMap.put(dataKey, name);
					} else
						dataNameMap.put(dataKey, "");
				}
			} catch (Throwable e) {
				log.error("AccessLogServiceUtil 通过 key '" + dataKey
						+ "' 获取 DataObject Name 错误.", e);
			}
		}
	}

	private AccessLogVO getContextInfos(IServiceContext c, Map<String, Object> args) {
		AccessLogVO vo = new AccessLogVO();
		// 基本信息
		handleBaseInfo(vo, args);
		// 头部信息
		handleHeadInfos(vo, args);
		// 处理主类型为 DefaultContext 的上下文
		if (!(c instanceof DefaultContext)) {
			return vo;
		}
		DefaultContext ctx = (DefaultContext) c;
		// Sys_User_ID
		vo.setOperatorId(ctx.getEnv().getUserID());
		// 单据 OID
		if (ctx.getOID() > 0l) {
			vo.setDocOId(ctx.getOID());
		}
		// 处理单据
		handleDocumentInfo(vo, ctx);
		// 数据对象标识及名称
		if (null != ctx.getDataObject()) {
			// Data-object key and caption from the context override any set earlier;
			// handleCaptionInfo only fills a blank name.
			vo.setDataKey(ctx.getDataObject().getKey());
			vo.setDataName(ctx.getDataObject().getCaption());
		}
		// 通过数据对象或表单标识获取标题
		handleCaptionInfo(ctx, vo);
		// 得到 IP 地址
		vo.setOptIp(c.getVE().getEnv().getClientIP());
		return vo;
	}

	private void handleBaseInfo(AccessLogVO vo, Map<String, Object> args) {
		//设置默认标识
		vo.setSysIdentity(DEFAULT_SYS_IDENTITY);
		vo.setOptTime(new Date());
		
		if (null != args.get("service"))
			vo.setService((String) args.get("service"));
		if (null != args.get("cmd"))
			vo.setServiceCmd((String) args.get("cmd"));
		if (null != args.get("formKey"))
			vo.setFormKey((String) args.get("formKey"));
		// 取 paras & refs
		Map<String, Object> paras = new HashMap<String, Object>();
		if (null != args.get("paras"))
			paras.put("paras", args.get("paras"));
		Map<String, Object> refs = new HashMap<String, Object>();
		for (int i = 0; i < PARAM_REF_KEYS.length; i++) {
			String key = PARAM_REF_KEYS[i];
			Object v = args.get(key);
			if (null != v) {
				if(v instanceof String || v instanceof Number || v instanceof Date) {
					refs.put(key, v);
				}else {
					// Values other than strings, numbers and dates are wrapped as JSON objects
					// built from their bean properties.
					refs.put(key, new JSONObject(v));
				}
			}
		}
		if (refs.size() > 0)
			paras.put("refs", refs);
		// 存放到 serviceArgs
		vo.setServiceArgs(paras.toString());
	}
	
	/**
	 * 从 MainTable 中通过预置的备选 Key 尝试获取业务单号与状态
	 * 
	 * @param vo
	 * @param ctx
	 */
	private void handleDocumentInfo(AccessLogVO vo, DefaultContext ctx) {
		Document doc = ctx.getDocument();
		if (null == doc)
			return;
		// 单据版本，主要用于判定新增/修改
		vo.setDocVerId(doc.getVERID());
		// OID 不为初始值、 且 VERID 为初始值，则为新增单据 
		if(vo.getDocOId() > 0 && vo.getDocVerId() == 0) {
			vo.setDocIsNew(1);
		}
		// 业务单号
		try {
			MetaDataObject metaDataObject = doc.getMetaDataObject();
			String mainTableKey = null==metaDataObject ? "":metaDataObject.getMainTableKey();
			if (StringUtils.isNotBlank(mainTableKey)) {
				DataTable mainTable = doc.get(mainTableKey);
				if (null != mainTable && mainTable.first()) {
					// 单据状态
					Number status = tryGetNumberValue(mainTable, ORDER_STATUS_FIELDS, 0);
					vo.setDocStatus(status.intValue());
					// 业务单号
					String docNo = tryGetStringValue(mainTable, ORDER_NUMBER_FIELDS, "");
					vo.setDocNo(docNo);
				}
			}
		} catch (Exception ex) {
			log.error("AccessLogServiceUtil 处理 Document 信息错误.", ex);
		}
	}

	/**
	 * 尝试通过字段获取对应值
	 * 
	 * @param data
	 * @param fields
	 * @param defValue
	 * @return
	 */
	private static Object tryGetValue(DataTable data, String[] fields, Object defValue) {
		Object o;
		for (String fld : fields) {
			try {
				o = data.getObject(fld);
				// Returns the first field that reads without an exception, even if its value is
				// null. A later field is tried only when the earlier read throws.
				return o;
			} catch (Exception e) {
				continue;
			}
		}
		return defValue;
	}

	/**
	 * 尝试通过字段获取对应值，并以 Number 类型返回
	 * 
	 * @param data
	 * @param fields
	 * @param defValue
	 * @return
	 */
	private static Number tryGetNumberValue(DataTable data, String[] fields, Number defValue) {
		Object tmp = tryGetValue(data, fields, defValue);
		if (null != tmp) {
			if (tmp instanceof Number)
				return (Number) tmp;
			try {// 尝试进行转换
				// Non-numeric values are converted through BigDecimal, for example "20" becomes
				// 20; a failed conversion returns the default.
				return (Number) ConvertUtils.convert(tmp, BigDecimal.class);
			} catch (Exception e) {
				return defValue;
			}
		}
		return defValue;
	}

	/**
	 * 尝试通过字段获取对应值，并以 String 类型返回
	 * 
	 * @param data
	 * @param fields
	 * @param defValue
	 * @return
	 */
	private static String tryGetStringValue(DataTable data, String[] fields, String defValue) {
		Object tmp = tryGetValue(data, fields, defValue);
		if (null != tmp) {
			return tmp.toString();
		}
		return defValue;
	}

}
