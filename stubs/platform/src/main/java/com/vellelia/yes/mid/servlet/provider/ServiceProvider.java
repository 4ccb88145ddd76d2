// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.servlet.provider;

import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.service.IExtService;
import com.vellelia.yigo.mid.service.IExtService2;
import com.vellelia.yigo.mid.service.IServiceProvider;
import com.vellelia.yigo.mid.service.IUnsafeExtService;
import com.vellelia.yigo.mid.service.IUnsafeExtService2;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.meta.setting.MetaAttachmentProvider;
import com.vellelia.yigo.meta.setting.MetaAttachmentService;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.mid.file.provider.IAttachmentProvider;
import com.vellelia.yigo.struct.document.Document;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The services this stand-in knows. InvokeExtService and InvokeUnsafeService run the ext services
 * of the solution's Enhance (cmd InvokeExtService: paras is a JSON array of {dataType, value};
 * InvokeExtService2: a JSON object of them), in the document of args formKey when given (args
 * document, else a new one); LoadFormData loads a form's document (main table by
 * OID, the others by SOID; a View form without OID loads all rows of its main table);
 * UploadAttachment, DownloadAttachment and DeleteAttachment go to the attachment provider of the
 * solution's Setting.xml. The other
 * names exist so that custom commands can serve them.
 */
public class ServiceProvider {

	public interface Handler {
		Object process(DefaultContext context, String cmd, StringHashMap<Object> args) throws Throwable;
	}

	public static Map<String, IServiceProvider<?>> getServices() {
		Map<String, IServiceProvider<?>> services = new HashMap<>();
		services.put("InvokeExtService", new Builtin("InvokeExtService", true, (ctx, cmd, args) -> invokeExtService(ctx, cmd, args, false)));
		services.put("InvokeUnsafeService", new Builtin("InvokeUnsafeService", false, (ctx, cmd, args) -> invokeExtService(ctx, cmd, args, true)));
		services.put("LoadFormData", new Builtin("LoadFormData", false, ServiceProvider::loadFormData));
		services.put("UploadAttachment", new Builtin("UploadAttachment", true, ServiceProvider::uploadAttachment));
		services.put("DownloadAttachment", new Builtin("DownloadAttachment", true, ServiceProvider::downloadAttachment));
		services.put("DeleteAttachment", new Builtin("DeleteAttachment", true, ServiceProvider::deleteAttachment));
		for (String name : new String[] { "DictService", "WebMetaService", "SessionRights", "ExportFile" }) {
			services.put(name, new Builtin(name, true, null));
		}
		// the rights-setting service: its commands are identified as "SetRights/<cmd>/"
		services.put("SetRightsService", new Builtin("SetRights", true, ServiceProvider::setRights));
		// the workflow engine is not here: its delegate commands are accepted and do nothing
		services.put("BPM", new Builtin("BPM", true, (ctx, cmd, args) -> {
			if (!cmd.endsWith("DelegateData") && !"UpdateDelegateDataState".equals(cmd)) {
				throw new MidCoreException(-1, "服务'BPM'的命令'" + cmd + "'不被支持");
			}
			return true;
		}));
		for (String name : new String[] { "Authenticate", "GetLoginDef", "SystemInfo", "GetPublicKey", "MobileService" }) {
			services.put(name, new Builtin(name, false, null));
		}
		return services;
	}

	/**
	 * SaveEntryRights: the entry rights of an operator (operatorID) or a role (roleID) become the
	 * given entry paths (rights, a JSON array), kept in table SYS_EntryRights.
	 */
	private static Object setRights(DefaultContext ctx, String cmd, StringHashMap<Object> args) throws Throwable {
		if (!"SaveEntryRights".equals(cmd)) {
			throw new MidCoreException(-1, "服务'SetRights'的命令'" + cmd + "'不被支持");
		}
		long operatorID = TypeConvertor.toLong(args.get("operatorID"));
		long roleID = TypeConvertor.toLong(args.get("roleID"));
		ctx.getDBManager().execPrepareUpdate("delete from SYS_EntryRights where OperatorID=? and RoleID=?", operatorID, roleID);
		JSONArray rights = new JSONArray(TypeConvertor.toString(args.get("rights")));
		for (int i = 0; i < rights.length(); i++) {
			ctx.getDBManager().execPrepareUpdate("insert into SYS_EntryRights (OperatorID, RoleID, EntryKey) values (?, ?, ?)",
					operatorID, roleID, rights.getString(i));
		}
		return true;
	}

	public static class Builtin implements IServiceProvider<IServiceContext> {

		private final String name;

		private final boolean needSession;

		private final Handler handler;

		public Builtin(String name, boolean needSession, Handler handler) {
			this.name = name;
			this.needSession = needSession;
			this.handler = handler;
		}

		@Override
		public IServiceContext newServiceContext(DefaultMidVEFactory veFactory) {
			return new DefaultContext(veFactory.createVE());
		}

		/**
		 * service/cmd/itemKey, e.g. "DictService/GetItems/Operator" or "WebMetaService/GetEntry/".
		 */
		@Override
		public String getServiceId(IServiceContext context, String cmd, StringHashMap<Object> args) {
			return name + "/" + TypeConvertor.toString(cmd) + "/" + TypeConvertor.toString(args.get("itemKey"));
		}

		@Override
		public Object process(IServiceContext context, String cmd, StringHashMap<Object> args) throws Throwable {
			if (handler == null) {
				throw new MidCoreException(-1, "服务'" + name + "'的命令'" + cmd + "'不被支持");
			}
			return handler.process((DefaultContext) context, cmd, args);
		}

		@Override
		public boolean isNeedSession() {
			return needSession;
		}
	}

	private static Object invokeExtService(DefaultContext ctx, String cmd, StringHashMap<Object> args, boolean unsafe)
			throws Throwable {
		String name = TypeConvertor.toString(args.get("extSvrName"));
		MetaService service = ctx.getVE().getMetaFactory().getEnhance("").getMetaExtService().get(name);
		if (service == null) {
			throw new MidCoreException(-1, "扩展服务'" + name + "'不存在");
		}
		Object impl = Class.forName(service.getImpl(), true, Thread.currentThread().getContextClassLoader())
				.getDeclaredConstructor().newInstance();
		String formKey = TypeConvertor.toString(args.get("formKey"));
		MetaForm form = formKey.isEmpty() ? null : ctx.getVE().getMetaFactory().getMetaForm(formKey);
		if (form != null && form.getDataSource().getDataObject() != null) {
			// the service runs in the form's context: its document comes with the request, or is a new one
			MetaDataObject dataObject = form.getDataSource().getDataObject();
			Document document = new Document(dataObject, -1);
			Object json = args.get("document");
			if (json != null && !json.toString().isEmpty()) {
				document.fromJSON(new JSONObject(json.toString()));
			} else if (dataObject.getMainTable() != null) {
				document.get(dataObject.getMainTableKey()).append();
			}
			ctx.setDocument(document);
			ctx.setDataObject(dataObject);
		}
		Object paras = args.get("paras");
		if ("InvokeExtService2".equals(cmd)) {
			StringHashMap<Object> values = new StringHashMap<>();
			JSONObject json = paras == null ? new JSONObject() : paras instanceof JSONObject ? (JSONObject) paras : new JSONObject(paras.toString());
			for (String key : json.keySet()) {
				values.put(key, value(json.getJSONObject(key)));
			}
			if (unsafe ? impl instanceof IUnsafeExtService2 : impl instanceof IExtService2) {
				return unsafe ? ((IUnsafeExtService2) impl).doCmd(ctx, values) : ((IExtService2) impl).doCmd(ctx, values);
			}
		} else if ("InvokeExtService".equals(cmd)) {
			ArrayList<Object> values = new ArrayList<>();
			JSONArray json = paras == null ? new JSONArray() : paras instanceof JSONArray ? (JSONArray) paras : new JSONArray(paras.toString());
			for (int i = 0; i < json.length(); i++) {
				Object item = json.get(i);
				values.add(item instanceof JSONObject && ((JSONObject) item).has("dataType") ? value((JSONObject) item) : item == JSONObject.NULL ? null : item);
			}
			if (unsafe ? impl instanceof IUnsafeExtService : impl instanceof IExtService) {
				return unsafe ? ((IUnsafeExtService) impl).doCmd(ctx, values) : ((IExtService) impl).doCmd(ctx, values);
			}
		}
		throw new MidCoreException(-1, "扩展服务'" + name + "'不能以'" + cmd + "'调用");
	}

	/**
	 * {dataType, value}: 1 Integer, 2 String, 3 Date (ms), 4 Numeric, 6 Boolean, 7 Long, -1 null.
	 */
	private static Object value(JSONObject item) {
		Object value = item.opt("value");
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		switch (item.optInt("dataType", 2)) {
		case 1:
			return Integer.valueOf(value.toString());
		case 3:
			return new Date(Long.parseLong(value.toString()));
		case 4:
			return new BigDecimal(value.toString());
		case 6:
			return Boolean.valueOf(value.toString());
		case 7:
			return Long.valueOf(value.toString());
		case 2:
			return value.toString();
		default:
			return value;
		}
	}

	/**
	 * The attachment provider the solution's Setting.xml names (the one of args "provider", else
	 * the default).
	 */
	private static IAttachmentProvider attachmentProvider(DefaultContext ctx, StringHashMap<Object> args) throws Throwable {
		MetaSetting setting = ctx.getVE().getMetaFactory().getSetting();
		MetaAttachmentService service = setting == null ? null : setting.getAttachmentService();
		if (service == null) {
			throw new MidCoreException(42, "没有设置附件服务");
		}
		String key = TypeConvertor.toString(args.get("provider"));
		MetaAttachmentProvider provider = service.get(key.isEmpty() ? service.getDefaultProvider() : key);
		if (provider == null) {
			throw new MidCoreException(42, "附件服务'" + key + "'不存在");
		}
		return (IAttachmentProvider) Class.forName(provider.getDriver(), true, Thread.currentThread().getContextClassLoader())
				.getDeclaredConstructor().newInstance();
	}

	/**
	 * Args formKey, oid, path (the old file), seriesPath, fileDatas; cmd UploadLargeAttachmentChunk
	 * appends a chunk. Returns the stored path.
	 */
	@SuppressWarnings("unchecked")
	private static Object uploadAttachment(DefaultContext ctx, String cmd, StringHashMap<Object> args) throws Throwable {
		IAttachmentProvider provider = attachmentProvider(ctx, args);
		String formKey = TypeConvertor.toString(args.get("formKey"));
		long oid = TypeConvertor.toLong(args.get("oid"));
		String seriesPath = TypeConvertor.toString(args.get("seriesPath"));
		String path = null;
		for (FileData file : (List<FileData>) args.get("fileDatas")) {
			if ("UploadLargeAttachmentChunk".equals(cmd)) {
				path = provider.uploadLarge(ctx, file.getFileName(), formKey, oid, seriesPath, file.getData());
			} else {
				path = provider.upload(ctx, file.getFileName(), formKey, oid, TypeConvertor.toString(args.get("path")),
						seriesPath, file.getData(), true);
			}
		}
		return path;
	}

	/**
	 * Args formKey, path; with range ("bytes=a-b") the provider's downloadRange, with cmd
	 * GetAttachmentInfo its getInfo, else the whole file.
	 */
	private static Object downloadAttachment(DefaultContext ctx, String cmd, StringHashMap<Object> args) throws Throwable {
		IAttachmentProvider provider = attachmentProvider(ctx, args);
		String formKey = TypeConvertor.toString(args.get("formKey"));
		String path = TypeConvertor.toString(args.get("path"));
		String range = TypeConvertor.toString(args.get("range"));
		if ("GetAttachmentInfo".equals(cmd)) {
			return provider.getClass().getMethod("getInfo", DefaultContext.class, String.class, String.class)
					.invoke(provider, ctx, formKey, path);
		}
		if (!range.isEmpty()) {
			return provider.getClass().getMethod("downloadRange", DefaultContext.class, String.class, String.class, String.class)
					.invoke(provider, ctx, formKey, path, range);
		}
		FileData file = new FileData();
		file.setFileName(path.substring(path.lastIndexOf('/') + 1));
		file.setData(provider.download(ctx, formKey, path));
		return file;
	}

	private static Object deleteAttachment(DefaultContext ctx, String cmd, StringHashMap<Object> args) throws Throwable {
		attachmentProvider(ctx, args).delete(ctx, TypeConvertor.toString(args.get("formKey")), TypeConvertor.toString(args.get("path")));
		return true;
	}

	/**
	 * Args formKey and oid (or OID): the form's document, also set in the context.
	 */
	public static Object loadFormData(DefaultContext ctx, String cmd, StringHashMap<Object> args) throws Throwable {
		String formKey = TypeConvertor.toString(args.get("formKey"));
		MetaForm form = ctx.getVE().getMetaFactory().getMetaForm(formKey);
		if (form == null || form.getDataSource().getDataObject() == null) {
			throw new MidCoreException(-1, "表单'" + formKey + "'不存在");
		}
		Object oidValue = args.containsKey("oid") ? args.get("oid") : args.get("OID");
		long oid = oidValue == null || oidValue.toString().isEmpty() ? -1 : TypeConvertor.toLong(oidValue);
		MetaDataObject dataObject = form.getDataSource().getDataObject();
		Document document = LoadData.load(ctx, dataObject, oid, form.getFormType() == 3);
		ctx.setDocument(document);
		ctx.setDataObject(dataObject);
		ctx.setOID(oid);
		return document;
	}
}
