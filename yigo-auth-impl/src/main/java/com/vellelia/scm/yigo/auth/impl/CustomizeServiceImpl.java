/*
 * Provides per-user customisation for a session. It stores and reads two preference keys in
 * SYS_OPTFOND, keeps menu favourites in SYS_MENU_COLLECT, and manages saved query column plans,
 * each a SYS_QUERY_CUSTOMIZE_H header row with ordered SYS_QUERY_CUSTOMIZE_L column rows. Each
 * public method resolves the client ID to a context through SessionUtils.processWithContext and
 * throws CommonException when that context reports user ID -1. SQL is assembled from the metadata
 * binding names of tables and columns, so physical names follow the data object definitions. Query
 * plans are grouped by type, user, form key and table key, and the save, delete and set-default
 * methods all maintain the IS_DEFAULT flag within that group.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.auth.constants.CustomizeConstants;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.vellelia.scm.yigo.extend.utils.DataUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.setting.MetaLoginSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaLang;
import com.vellelia.yigo.meta.solution.MetaLangConfig;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only field is the injected configuration, so calls share nothing but the
 * database.
 */
@Service
public class CustomizeServiceImpl implements CustomizeService {
	/**
	 * Read only by getPreference. savePreference stores any valid layout whatever these flags say,
	 * and the flags decide on read whether stored values are used.
	 */
	@Autowired
	private AuthProperties authProperties;
	
	/**
	 * Builds the preference JSON in three parts: language options from solution metadata, the two
	 * permission flags from configuration, then the user's stored menu layout and multi-tab
	 * values, with configured defaults replacing them where changes are not allowed.
	 */
	@Override
	public String getPreference(String clientID) throws CommonException {
		return SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			// A context whose user ID is -1 has no logged-in user, so nothing user-specific can be
			// read or written; the same guard opens every public method here.
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			JSONObject jsonObj = new JSONObject();
			IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
			MetaSetting setting = metaFactory.getSetting();
			// "multiLang" is present only when both the setting and its login part exist, and
			// "langItems" only when multi-language is on and a language config exists, so callers
			// must allow both keys to be missing.
			if (setting != null) {
				MetaLoginSetting loginSetting = setting.getLogin();
				if (loginSetting != null) {
					jsonObj.put("multiLang", loginSetting.isMultiLang());
					if (loginSetting.isMultiLang()) {
						MetaLangConfig metaLangConfig = metaFactory.getSolution().getLangConfig();
						if (metaLangConfig != null) {
							JSONArray langArray = new JSONArray();
							for (MetaLang metaLang : metaLangConfig) {
								JSONObject langJson = new JSONObject();
								langJson.put("key", metaLang.getKey());
								langJson.put("caption", metaLang.getDescription());
								langArray.put(langJson);
							}
							jsonObj.put("langItems", langArray);
						}
					}
				}
			}
			// These two flags are always written, whatever the metadata holds, so the client can
			// tell whether the values below came from the user or from configuration.
			jsonObj.put("allowSetMenuStyle", authProperties.isAllowSetMenuStyle());
			jsonObj.put("allowSetMultiTab", authProperties.isAllowSetMultiTab());
			//用户设置
			MetaTable optFondMetaTable = ctx.getVE().getMetaFactory().getDataObject("SYS_OPTFOND").getTableCollection().get("SYS_OPTFOND");
			final MetaColumn userIdMetaColumn = optFondMetaTable.get("USER_ID");
			final MetaColumn fondKeyMetaColumn = optFondMetaTable.get("FOND_KEY");
			final MetaColumn fondValueMetaColumn = optFondMetaTable.get("FOND_VALUE");
			// Produces "select <key>,<value> from <table> where <user>=?" with binding names,
			// returning every preference row of the user, not just the two used below.
			String sql = "select " + fondKeyMetaColumn.getBindingDBColumnName() + "," + fondValueMetaColumn.getBindingDBColumnName();
			sql += " from " + optFondMetaTable.getBindingDBTableName() + " where ";
			sql += userIdMetaColumn.getBindingDBColumnName() + "=?";
			// Starting values when the user has no matching rows: landscape layout and multi-tab
			// off.
			String menuLayout = CustomizeConstants.MENU_LANDSCAPE;
			boolean multiTab = false;
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID);
			dt.beforeFirst();
			while (dt.next()) {
				String key = dt.getString(fondKeyMetaColumn.getBindingDBColumnName());
				// Keys other than these two are ignored. If several rows share a key, the last one
				// read wins.
				if (key.equals("Menu-Layout")) {
					// When menu style changes are not allowed, the stored layout is skipped
					// entirely and the configured default is applied after the loop.
					if (authProperties.isAllowSetMenuStyle()) {
						menuLayout = dt.getString(fondValueMetaColumn.getBindingDBColumnName());
						// Any stored value other than the three known layouts, such as an empty
						// string, falls back to landscape, so the client only ever receives one of
						// the three.
						if (!CustomizeConstants.MENU_LANDSCAPE.equals(menuLayout) && !CustomizeConstants.MENU_PORTRAIT.equals(menuLayout) && !CustomizeConstants.MENU_BOTH.equals(menuLayout)) {
							//无效的菜单布局，使用默认布局
							menuLayout = CustomizeConstants.MENU_LANDSCAPE;
						}
					}
				} else if (key.equals("Multi-Tab")) {
					// BooleanUtils.toBoolean maps "true", "yes" and "on" (any case) to true and
					// everything else to false. savePreference writes String.valueOf of a boolean,
					// so stored values are "true" or "false".
					multiTab = BooleanUtils.toBoolean(dt.getString(fondValueMetaColumn.getBindingDBColumnName()));
				}
			}
			// Applies only when user changes are disallowed and a non-blank default is configured.
			// If the default is blank, the layout stays landscape because the loop never touched
			// it.
			if (!authProperties.isAllowSetMenuStyle() && StringUtils.isNotBlank(authProperties.getDefaultMenuStyle())) {
				menuLayout = authProperties.getDefaultMenuStyle();
				if (!CustomizeConstants.MENU_LANDSCAPE.equals(menuLayout) && !CustomizeConstants.MENU_PORTRAIT.equals(menuLayout) && !CustomizeConstants.MENU_BOTH.equals(menuLayout)) {
					//无效的菜单布局，使用默认布局
					menuLayout = CustomizeConstants.MENU_LANDSCAPE;
				}
			}
			// When multi-tab changes are disallowed, the configured default replaces whatever the
			// loop read from the database.
			if (!authProperties.isAllowSetMultiTab()) {
				multiTab = authProperties.isDefaultMultiTab();
			}
			jsonObj.put("menuLayout", menuLayout);
			jsonObj.put("multiTab", multiTab);
			return DataUtils.toJsonString(jsonObj);
		});
	}
	
	/**
	 * Rejects an unknown layout before any session lookup, so a bad value fails even with a valid
	 * client ID and nothing is written.
	 */
	@Override
	public void savePreference(String clientID, String menuLayout, boolean multiTab) throws CommonException {
		if (!CustomizeConstants.MENU_LANDSCAPE.equals(menuLayout) && !CustomizeConstants.MENU_PORTRAIT.equals(menuLayout) && !CustomizeConstants.MENU_BOTH.equals(menuLayout)) {
			throw new CommonException(String.format("菜单布局'%s'无效", menuLayout));
		}
		SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			// Each key is written through its own DefaultContext built from the session context,
			// layout first and multi-tab second.
			this.savePreference(new DefaultContext(ctx), userID, "Menu-Layout", menuLayout);
			this.savePreference(new DefaultContext(ctx), userID, "Multi-Tab", String.valueOf(multiTab));
			return null;
		});
	}
	
	/**
	 * Upserts one key for one user. It updates the value through the document layer if a row
	 * exists and differs, inserts a new row if none exists, and does nothing when the stored value
	 * already equals the new one.
	 */
	private void savePreference(DefaultContext ctx, long userID, String key, String value) throws Throwable {
		MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_OPTFOND");
		MetaTable optFondMetaTable = metaDataObject.getTableCollection().get("SYS_OPTFOND");
		final MetaColumn oidMetaColumn = optFondMetaTable.getOIDColumn();
		final MetaColumn userIdMetaColumn = optFondMetaTable.get("USER_ID");
		final MetaColumn fondKeyMetaColumn = optFondMetaTable.get("FOND_KEY");
		final MetaColumn fondValueMetaColumn = optFondMetaTable.get("FOND_VALUE");
		String sql = "select " + oidMetaColumn.getBindingDBColumnName() + "," + fondValueMetaColumn.getBindingDBColumnName();
		sql += " from " + optFondMetaTable.getBindingDBTableName() + " where ";
		sql += userIdMetaColumn.getBindingDBColumnName() + "=? and " + fondKeyMetaColumn.getBindingDBColumnName() + "=?";
		//根据用户和键读取Optfond
		DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID, key);
		// Only the first matching row is considered, so if duplicates of a user and key ever
		// exist, the others are left untouched.
		if (dt.first()) {
			long oid = dt.getLong(oidMetaColumn.getBindingDBColumnName());
			if (!dt.getString(fondValueMetaColumn.getBindingDBColumnName()).equals(value)) {
				// The whole SYS_OPTFOND document is loaded by OID so the change is saved through
				// the document layer rather than by a raw update.
				LoadData loadData = new LoadData(metaDataObject.getKey(), oid);
				Document document = loadData.load(ctx, null);
				DataTable dataTable = document.get("SYS_OPTFOND");
				dataTable.first();
				dataTable.setString("FOND_VALUE", value);
				SaveData saveData = new SaveData(metaDataObject, null, document);
				saveData.save(ctx);
			}
		} else {
			// setNew marks the fresh document for insertion, so SaveData creates a row instead of
			// looking for an existing one.
			Document document = DocumentUtil.newDocument(metaDataObject);
			document.setNew();
			DataTable dataTable = document.get("SYS_OPTFOND");
			dataTable.setLong(userIdMetaColumn.getBindingDBColumnName(), userID);
			dataTable.setString(fondKeyMetaColumn.getBindingDBColumnName(), key);
			dataTable.setString(fondValueMetaColumn.getBindingDBColumnName(), value);
			SaveData saveData = new SaveData(metaDataObject, null, document);
			saveData.save(ctx);
		}
	}

	/**
	 * Makes the favourite state match the collect argument. An existing row with collect false is
	 * deleted by its OID, a missing row with collect true is inserted, and the other two
	 * combinations change nothing, so repeated calls are harmless.
	 */
	@Override
	public void setMenuCollect(String clientID, String menuKey, boolean collect) throws CommonException {
		SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_MENU_COLLECT");
			MetaTable menuCollectMetaTable = metaDataObject.getTableCollection().get("SYS_MENU_COLLECT");
			final MetaColumn oidMetaColumn = menuCollectMetaTable.getOIDColumn();
			final MetaColumn userIdMetaColumn = menuCollectMetaTable.get("USER_ID");
			final MetaColumn menuKeyMetaColumn = menuCollectMetaTable.get("MENU_KEY");
			String sql = "select " + oidMetaColumn.getBindingDBColumnName();
			sql += " from " + menuCollectMetaTable.getBindingDBTableName() + " where ";
			sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += menuKeyMetaColumn.getBindingDBColumnName() + "=?";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID, menuKey);
			if (dt.first()) {
				//已收藏
				if (!collect) {
					long oid = dt.getLong(oidMetaColumn.getBindingDBColumnName());
					// Deletes by the OID found above rather than by user and key, removing exactly
					// the row that was read.
					sql = "delete from " + menuCollectMetaTable.getBindingDBTableName() + " where ";
					sql += oidMetaColumn.getBindingDBColumnName() + "=?";
					//删除收藏记录
					ctx.getDBManager().execPrepareUpdate(sql, oid);
				}
			} else if (collect) {
				//未收藏
				Document document = DocumentUtil.newDocument(metaDataObject);
				document.setNew();
				DataTable dataTable = document.get("SYS_MENU_COLLECT");
				dataTable.setLong(userIdMetaColumn.getBindingDBColumnName(), userID);
				dataTable.setString(menuKeyMetaColumn.getBindingDBColumnName(), menuKey);
				SaveData saveData = new SaveData(metaDataObject, null, document);
				saveData.save(ctx);
			}
			return null;
		});
	}
	
	/**
	 * Lists the user's favourites as JSON and drops any whose entry the user has no rights to or
	 * whose entry metadata is not found. Skipped rows stay in the table.
	 */
	@Override
	public String getCollectMenus(String clientID) throws CommonException {
		return SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
			MetaDataObject metaDataObject = metaFactory.getDataObject("SYS_MENU_COLLECT");
			MetaTable menuCollectMetaTable = metaDataObject.getTableCollection().get("SYS_MENU_COLLECT");
			final MetaColumn userIdMetaColumn = menuCollectMetaTable.get("USER_ID");
			final MetaColumn menuKeyMetaColumn = menuCollectMetaTable.get("MENU_KEY");
			String sql = "select " + menuKeyMetaColumn.getBindingDBColumnName();
			sql += " from " + menuCollectMetaTable.getBindingDBTableName() + " where ";
			sql += userIdMetaColumn.getBindingDBColumnName() + "=?";
			// ctx.getUserID() gives the same value already checked and held in userID.
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, ctx.getUserID());
			// Rights are resolved once per call from the session context and then checked per
			// stored path.
			IRightsProvider operatorRights = RightsProviderFactory.getInstance().newRightsProvider(ctx);
			EntryRights entryRights = operatorRights.getEntryRights();
			JSONArray jsonArray = new JSONArray();
			dt.beforeFirst();
			while (dt.next()) {
				String path = dt.getString(menuKeyMetaColumn.getBindingDBColumnName());
				// The stored menu key is treated as the entry path both for the rights check and
				// for the metadata lookup.
				boolean hasRights = entryRights.hasEntryRights(path);
				if (hasRights) {
					MetaEntryItem metaEntryItem = metaFactory.getMetaEntryItem(path);
					if (metaEntryItem != null) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("key", metaEntryItem.getKey());
						// The string lookup key is the path with slashes turned into underscores,
						// so "A/B" looks up "A_B", and the entry's own caption is passed as the
						// last argument.
						String caption = MetaUtil.getString(metaFactory, ctx.getVE().getEnv().getLocale(), metaEntryItem.getProject(), "Entry", path.replace('/', '_'), metaEntryItem.getCaption());
						jsonObj.put("name", caption);
						jsonObj.put("icon", metaEntryItem.getIcon());
						jsonObj.put("formKey", metaEntryItem.getFormKey());
						jsonObj.put("action", metaEntryItem.getAction());
						jsonObj.put("enable", metaEntryItem.getEnable());
						jsonObj.put("shortKeys", metaEntryItem.getShortKeys());
						jsonObj.put("type", metaEntryItem.getType());
						jsonObj.put("visible", metaEntryItem.getVisible());
						jsonObj.put("parameters", metaEntryItem.getParameters());
						jsonObj.put("single", metaEntryItem.isSingle());
						jsonObj.put("target", metaEntryItem.getTarget());
						jsonObj.put("path", path);
						jsonObj.put("appKey", metaFactory.getSolution().getKey());
						jsonArray.put(jsonObj);
					}
				}
			}
			return jsonArray.toString();
		});
	}
	
	/**
	 * Creates a plan when id is null or not positive and updates one when id is positive, then
	 * rewrites all its column rows and returns the header OID.
	 */
	@Override
	public Long saveQueryCustomize(String clientID, int type, Long id, String name, String formKey, String tableKey, String columnKeys) throws CommonException {
		return SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			// The duplicate-name check runs only for id null or 0. A negative id skips it, yet
			// still goes down the new-document branch below, so for example id -5 creates a plan
			// without checking the name.
			if (id == null || id == 0) {
				// A plan with the same type, user, name, form key and table key already existing
				// blocks creation.
				Long planID = this.getQueryCustomizeID(ctx, type, userID, name, formKey, tableKey);
				if (planID != null && planID > 0) {
					throw new CommonException("方案已经存在");
				}
			}
			MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
			MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
			final MetaColumn oidMetaColumn = hMetaTable.getOIDColumn();
			final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
			final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
			final MetaColumn nameMetaColumn = hMetaTable.get("NAME");
			final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
			final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
			final MetaColumn isDefaultMetaColumn = hMetaTable.get("IS_DEFAULT");
			
			MetaTable lMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_L");
			final MetaColumn colSelMetaColumn = lMetaTable.get("COL_SEL");
			final MetaColumn colNameMetaColumn = lMetaTable.get("COL_NAME");
			Document document;
			if (id != null && id > 0) {
				LoadData loadData = new LoadData(metaDataObject.getKey(), id);
				document = loadData.load(ctx, null);
			} else {
				document = DocumentUtil.newDocument(metaDataObject);
				document.setNew();
			}
			DataTable hDataTable = document.get("SYS_QUERY_CUSTOMIZE_H");
			// Positions on the single header row; every header read and write below relies on this
			// cursor.
			hDataTable.first();
			// A loaded plan must belong to the session user. Otherwise it is reported as missing,
			// just like a plan that does not exist.
			if (!document.isNew()) {
				Long planUserID = hDataTable.getLong(userIdMetaColumn.getBindingDBColumnName());
				if (planUserID == null || planUserID.longValue() != userID) {
					throw new CommonException("方案不存在");
				}
			}
			// The name is always written, but type, user, form key and table key are set only on
			// creation, so an existing plan can be renamed but never moved to another form or
			// table.
			hDataTable.setString(nameMetaColumn.getBindingDBColumnName(), name);
			if (document.isNew()) {
				hDataTable.setInt(typeMetaColumn.getBindingDBColumnName(), type);
				hDataTable.setLong(userIdMetaColumn.getBindingDBColumnName(), userID);
				hDataTable.setString(formKeyMetaColumn.getBindingDBColumnName(), formKey);
				hDataTable.setString(tableKeyMetaColumn.getBindingDBColumnName(), tableKey);
				// The count runs before the save, so the new plan is not counted: with no existing
				// plan in the group it becomes the default (1), otherwise it gets 0.
				boolean hasPlan = this.hasQueryCustomize(ctx, type, userID, formKey, tableKey);
				hDataTable.setInt(isDefaultMetaColumn.getBindingDBColumnName(), hasPlan ? 0 : 1);
			}
			DataTable lDataTable = document.get("SYS_QUERY_CUSTOMIZE_L");
			// Existing column rows are removed so the list below fully replaces them instead of
			// being appended to the old ones.
			if (!document.isNew()) {
				lDataTable.deleteAll();
			}
			// Splitting "A,B,C" gives three rows with COL_SEL 0, 1 and 2. getQueryCustomize orders
			// by COL_SEL, so this index preserves column order. An empty string yields no rows.
			String[] lColumnKeys = StringUtils.splitByWholeSeparator(columnKeys, ",");
			for (int i = 0; i < lColumnKeys.length; i++) {
				lDataTable.append();
				lDataTable.setInt(colSelMetaColumn.getBindingDBColumnName(), i);
				lDataTable.setString(colNameMetaColumn.getBindingDBColumnName(), lColumnKeys[i]);
			}
			if (document != null) {
				SaveData saveData = new SaveData(metaDataObject, null, document);
				saveData.save(ctx);
			}
			// Read from the header row after saving, so a new plan returns the OID its header
			// holds once saved.
			return hDataTable.getLong(oidMetaColumn.getBindingDBColumnName());
		});
	}
	
	/**
	 * 判断是否保存过查询定制
	 * 
	 * @param ctx
	 * @param type
	 * @param userID
	 * @param formKey
	 * @param tableKey 可为空
	 * @return
	 * @throws Throwable
	 */
	private boolean hasQueryCustomize(DefaultContext ctx, int type, long userID, String formKey, String tableKey) throws Throwable {
		// Counts the header rows of the group. A blank tableKey is matched against NULL, and its
		// parameter is then dropped from the array so placeholders and values stay aligned.
		MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
		MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
		final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
		final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
		final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
		final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
		String sql = "select count(*) from " + hMetaTable.getBindingDBTableName() + " where ";
		sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
		// For tableKey "" or null the clause becomes "is null" and only three parameters are
		// bound. For a non-blank key it becomes "=?" with four. getQueryCustomizeID,
		// getQueryCustomize, deleteQueryCustomize and setDefaultQueryCustomize build the same
		// clause the same way.
		sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
		DataTable dt = ctx.getDBManager().execPrepareQuery(sql, StringUtils.isNotBlank(tableKey) ? new Object[] { type, userID, formKey, tableKey } : new Object[] { type, userID, formKey });
		// count(*) always returns one row, so first() needs no check.
		dt.first();
		return dt.getInt(0) > 0;
	}

	/**
	 * Returns the OID of the first plan matching type, user, name, form key and table key, or null
	 * when there is none. A blank tableKey again matches NULL.
	 */
	private Long getQueryCustomizeID(DefaultContext ctx, int type, long userID, String name, String formKey, String tableKey) throws Throwable {
		MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
		MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
		final MetaColumn oidMetaColumn = hMetaTable.getOIDColumn();
		final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
		final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
		final MetaColumn nameMetaColumn = hMetaTable.get("NAME");
		final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
		final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
		String sql = "select " + oidMetaColumn.getBindingDBColumnName() + " from " + hMetaTable.getBindingDBTableName() + " where ";
		sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += nameMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
		sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
		DataTable dt = ctx.getDBManager().execPrepareQuery(sql, StringUtils.isNotBlank(tableKey) ? new Object[] { type, userID, name, formKey, tableKey } : new Object[] { type, userID, name, formKey });
		if (dt.first()) {
			return dt.getLong(oidMetaColumn.getBindingDBColumnName());
		}
		return null;
	}

	@Override
	public String getQueryCustomize(String clientID, int type, String formKey, String tableKey) throws CommonException {
		// Returns a JSON array of the group's plans, each with id, name, default flag and the
		// ordered column names.
		return SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
			MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
			final MetaColumn oidMetaColumn = hMetaTable.getOIDColumn();
			final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
			final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
			final MetaColumn nameMetaColumn = hMetaTable.get("NAME");
			final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
			final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
			final MetaColumn isDefaultMetaColumn = hMetaTable.get("IS_DEFAULT");
			MetaTable lMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_L");
			final MetaColumn soidMetaColumn = lMetaTable.getSOIDColumn();
			final MetaColumn colSelMetaColumn = lMetaTable.get("COL_SEL");
			final MetaColumn colNameMetaColumn = lMetaTable.get("COL_NAME");
			String sql = "select " + oidMetaColumn.getBindingDBColumnName() + "," + nameMetaColumn.getBindingDBColumnName() + "," +isDefaultMetaColumn.getBindingDBColumnName()
					+ " from " + hMetaTable.getBindingDBTableName() + " where ";
			sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
			JSONArray jsonArray = new JSONArray();
			DataTable hDt = ctx.getDBManager().execPrepareQuery(sql, StringUtils.isNotBlank(tableKey) ? new Object[] { type, userID, formKey, tableKey } : new Object[] { type, userID, formKey });
			hDt.beforeFirst();
			while (hDt.next()) {
				JSONObject hJson = new JSONObject();
				long oid = hDt.getLong(oidMetaColumn.getBindingDBColumnName());
				hJson.put("id", oid);
				hJson.put("name", hDt.getString(nameMetaColumn.getBindingDBColumnName()));
				// Only IS_DEFAULT equal to 1 counts as default. Any other value reads as false.
				hJson.put("default", hDt.getInt(isDefaultMetaColumn.getBindingDBColumnName()) == 1);
				// The column query is rebuilt and run once per header row, filtering by the SOID
				// column equal to the header OID and ordering by COL_SEL.
				sql = "select " + colNameMetaColumn.getBindingDBColumnName() + " from " + lMetaTable.getBindingDBTableName() + " where ";
				sql += soidMetaColumn.getBindingDBColumnName() + "=? order by " + colSelMetaColumn.getBindingDBColumnName();
				JSONArray lArray = new JSONArray();
				DataTable lDt = ctx.getDBManager().execPrepareQuery(sql, oid);
				lDt.beforeFirst();
				while (lDt.next()) {
					lArray.put(lDt.getString(colNameMetaColumn.getBindingDBColumnName()));
				}
				hJson.put("cols", lArray);
				jsonArray.put(hJson);
			}
			return jsonArray.toString();
		});
	}

	@Override
	public Long deleteQueryCustomize(String clientID, int type, Long id) throws CommonException {
		// Deletes a plan of the session user and, if it was the default, promotes another plan of
		// the same group. It returns the promoted plan's OID, or null when nothing was promoted.
		return SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
			MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
			final MetaColumn oidMetaColumn = hMetaTable.getOIDColumn();
			final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
			final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
			final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
			final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
			final MetaColumn isDefaultMetaColumn = hMetaTable.get("IS_DEFAULT");
			MetaTable lMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_L");
			final MetaColumn soidMetaColumn = lMetaTable.getSOIDColumn();
			
			String sql = "select " + formKeyMetaColumn.getBindingDBColumnName() + "," + tableKeyMetaColumn.getBindingDBColumnName() + "," + isDefaultMetaColumn.getBindingDBColumnName() + " from " + hMetaTable.getBindingDBTableName() + " where ";
				sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
			sql += oidMetaColumn.getBindingDBColumnName() + "=?";
			// Filtering by type and user as well as OID means another user's plan, or one of a
			// different type, is reported as missing.
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql, type, userID, id);
			//方案不存在
			if (!dt.first()) {
				throw new CommonException("方案不存在");
			}
			// Form key and table key are read from the deleted row so the replacement default is
			// searched in exactly the same group. A NULL table key is blank and so turns into the
			// "is null" clause below.
			String formKey = dt.getString(formKeyMetaColumn.getBindingDBColumnName());
			String tableKey = dt.getString(tableKeyMetaColumn.getBindingDBColumnName());
			boolean isDefault = dt.getInt(isDefaultMetaColumn.getBindingDBColumnName()) == 1;
			// Column rows are deleted before their header, both by the plan's id.
			sql = "delete from " + lMetaTable.getBindingDBTableName() + " where ";
			sql += soidMetaColumn.getBindingDBColumnName() + "=?";
			//删除保存的查询方案明细
			ctx.getDBManager().execPrepareUpdate(sql, id);
			sql = "delete from " + hMetaTable.getBindingDBTableName() + " where ";
			sql += oidMetaColumn.getBindingDBColumnName() + "=?";
			//删除保存的查询方案
			ctx.getDBManager().execPrepareUpdate(sql, id);
			Long oid = null;
			// Promotion happens only when the deleted plan was the default. The first remaining
			// row of the group is made default, and if the group is now empty, null is returned.
			if (isDefault) {
				sql = "select " + oidMetaColumn.getBindingDBColumnName() + " from " + hMetaTable.getBindingDBTableName() + " where ";
					sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
				DataTable sDt = ctx.getDBManager().execPrepareQuery(sql, StringUtils.isNotBlank(tableKey) ? new Object[] { type, userID, formKey, tableKey } : new Object[] { type, userID, formKey });
				if (sDt.first()) {
					oid = sDt.getLong(oidMetaColumn.getBindingDBColumnName());
					sql = "update " + hMetaTable.getBindingDBTableName() + " set ";
					sql += isDefaultMetaColumn.getBindingDBColumnName() + "=? where ";
					sql += oidMetaColumn.getBindingDBColumnName() + "=?";
					//设置默认方案
					ctx.getDBManager().execPrepareUpdate(sql, 1, oid);
				}
			}
			return oid;
		});
	}

	@Override
	public void setDefaultQueryCustomize(String clientID, int type, Long id, String formKey, String tableKey) throws CommonException {
		// Sets or clears the default plan of a group. Only rows of the session user and the given
		// type are changed.
		SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			if (userID == -1) {//会话标识'%s'无效
				throw new CommonException(String.format("会话标识'%s'无效", clientID));
			}
			MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("SYS_QUERY_CUSTOMIZE");
			MetaTable hMetaTable = metaDataObject.getTableCollection().get("SYS_QUERY_CUSTOMIZE_H");
			final MetaColumn oidMetaColumn = hMetaTable.getOIDColumn();
			final MetaColumn typeMetaColumn = hMetaTable.get("TYPE");
			final MetaColumn userIdMetaColumn = hMetaTable.get("USER_ID");
			final MetaColumn formKeyMetaColumn = hMetaTable.get("FORM_KEY");
			final MetaColumn tableKeyMetaColumn = hMetaTable.get("TABLE_NAME");
			final MetaColumn isDefaultMetaColumn = hMetaTable.get("IS_DEFAULT");

			// id -1 clears the default flag on every default plan of the group, leaving the group
			// without a default.
			if (id == -1) {
				String sql = "update " + hMetaTable.getBindingDBTableName() + " set ";
				sql += isDefaultMetaColumn.getBindingDBColumnName() + "=? where ";
				sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
				sql += " and " + isDefaultMetaColumn.getBindingDBColumnName() + "=?";
				//更新默认方案
				ctx.getDBManager().execPrepareUpdate(sql, StringUtils.isNotBlank(tableKey)
						? new Object[] { 0, type, userID, formKey, tableKey, 1 }
						: new Object[] { 0, type, userID, formKey, 1 });
			} else {
				// Confirms that the target plan is in the given group and belongs to the user
				// before any update. A mismatch raises the same missing-plan error.
				String sql = "select " + formKeyMetaColumn.getBindingDBColumnName() + ","  + tableKeyMetaColumn.getBindingDBColumnName() + "," + isDefaultMetaColumn.getBindingDBColumnName() + " from " + hMetaTable.getBindingDBTableName() + " where ";
				sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
				sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
				sql += " and " + oidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, StringUtils.isNotBlank(tableKey) ? new Object[] { type, userID, formKey, tableKey, id } : new Object[] { type, userID, formKey, id });
				//方案不存在
				if (!dt.first()) {
					throw new CommonException("方案不存在");
				}
				boolean isDefault = dt.getInt(isDefaultMetaColumn.getBindingDBColumnName()) == 1;
				// If the plan is already default nothing is changed, which avoids two needless
				// updates.
				if (!isDefault) {
					// First clears the flag on every other default in the group, excluding the
					// target by OID, so the target can then be set without leaving two defaults.
					sql = "update " + hMetaTable.getBindingDBTableName() + " set ";
					sql += isDefaultMetaColumn.getBindingDBColumnName() + "=? where ";
					sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
					sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
					sql += formKeyMetaColumn.getBindingDBColumnName() + "=? and ";
					sql += tableKeyMetaColumn.getBindingDBColumnName() + (StringUtils.isNotBlank(tableKey) ? "=?" : " is null");
					sql += " and " + oidMetaColumn.getBindingDBColumnName() + "<>?"; 
					sql += " and " + isDefaultMetaColumn.getBindingDBColumnName() + "=?";
					//更新默认方案
					ctx.getDBManager().execPrepareUpdate(sql, StringUtils.isNotBlank(tableKey)
							? new Object[] { 0, type, userID, formKey, tableKey, id, 1 }
							: new Object[] { 0, type, userID, formKey, id, 1 });
					// Sets the target only while its flag is still 0, so the update touches at
					// most that one row.
					sql = "update " + hMetaTable.getBindingDBTableName() + " set ";
					sql += isDefaultMetaColumn.getBindingDBColumnName() + "=? where ";
					sql += typeMetaColumn.getBindingDBColumnName() + "=? and ";
					sql += userIdMetaColumn.getBindingDBColumnName() + "=? and ";
					sql += oidMetaColumn.getBindingDBColumnName() + "=?";
					sql += " and " + isDefaultMetaColumn.getBindingDBColumnName() + "=?";
					//设置默认方案
					ctx.getDBManager().execPrepareUpdate(sql, 1, type, userID, id, 0);
				}
			}
			return null;
		});
	}
}
