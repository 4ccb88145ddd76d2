/*
 * Builds a JSON rights list of menu entries, dictionaries and forms that the current context may
 * grant, returned as an object with the arrays "entry", "dict" and "form". doCmd walks the direct
 * children of the root entry list and keeps those whose project is in the node project list, or
 * every project when shareDatabase is true. Groups are expanded recursively through
 * loadLocalEntry. loadLocalDictList and loadLocalFormList then add the dictionaries and forms not
 * already covered by hasAllDictRights or hasAllFormRights. Entry and form keys carry the
 * application key as a prefix: the Spring application name when it is set, otherwise the solution
 * key.
 */
package com.vellelia.scm.yigo.process.cmd;

import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.process.annotation.CustomCmdInfo;
import com.vellelia.scm.yigo.process.service.ReqProcessService;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.meta.base.AbstractCompositeObject;
import com.vellelia.yigo.meta.base.AbstractMetaObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.tools.ve.VE;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@CustomCmdInfo(serviceId = "SetRights/LoadSetRightsList/")
public class LoadSetRightsListCmd implements ICustomCmd {

	@Override
	public Object doCmd(IServiceContext context, Map<String, Object> arguments) throws Throwable {
		// shareDatabase stays false unless the argument is present and reads "true" in any letter
		// case. The value must be a String, or the cast fails.
		boolean shareDatabase = false;
		if (arguments.containsKey("shareDatabase")) {
			shareDatabase = Boolean.parseBoolean((String) arguments.get("shareDatabase"));
		}

		ReqProcessService processService = SpringContext.getBean(ReqProcessService.class);
		// These project keys filter entries, dictionaries and forms alike whenever shareDatabase
		// is false.
		List<String> nodeProjects = processService.getNodeProjects();

		DefaultContext defaultContext = (DefaultContext) context;
		IMetaFactory metaFactory = defaultContext.getVE().getMetaFactory();

		// 组件别名解决
		String appKey = metaFactory.getSolution().getKey();
		// A non-blank application name replaces the solution key in every key and group caption
		// built below.
		String applicationName = SpringContext.getApplicationName();
		if (StringUtils.isNotBlank(applicationName)) {
			appKey = applicationName;
		}

		String localeEnv = defaultContext.getVE().getEnv().getLocale();
		JSONArray entryList = new JSONArray();
		// The provider may yield null rights, in which case the check below drops every entry,
		// while dictionaries and forms are still listed.
		EntryRights entryRights = RightsProviderFactory.getInstance().newRightsProvider(defaultContext).getEntryRights();
		// Only the direct children of this list are iterated here; deeper levels are reached
		// through loadLocalEntry.
		MetaEntry metaEntry = metaFactory.getEntryList("");
		Iterator<AbstractCompositeObject> it = metaEntry.iterator();
		while (it.hasNext()) {
			AbstractCompositeObject abstractCompositeObject = it.next();

			String entryPath = null;
			String entryCaption = null;

			// Type 0 is handled as an item and any other type is cast to a group.
			if (abstractCompositeObject.getCompositeType() == 0) {
				// 入口项
				MetaEntryItem metaEntryItem = (MetaEntryItem) abstractCompositeObject;

				if (shareDatabase || nodeProjects.contains(metaEntryItem.getProject())) {
					// Project "SCM" and key "Order" give the path "SCM/Order" and the localization
					// key "SCM_Order". The item's own caption is passed as the last argument.
					entryPath = metaEntryItem.getProject() + "/" + metaEntryItem.getKey();
					entryCaption = MetaUtil.getString(metaFactory, localeEnv, metaEntryItem.getProject(), "Entry", entryPath.replace('/', '_'), metaEntryItem.getCaption());
				}
			} else {
				// 入口组
				MetaEntry childMetaEntry = (MetaEntry) abstractCompositeObject;

				if (shareDatabase || nodeProjects.contains(childMetaEntry.getProject())) {
					entryPath = childMetaEntry.getProject() + "/" + childMetaEntry.getKey();
					entryCaption = MetaUtil.getString(metaFactory, localeEnv, childMetaEntry.getProject(), "Entry", entryPath.replace('/', '_'), childMetaEntry.getCaption());
					// With separate databases, group captions get the application key appended.
					// This tells the same group apart across nodes, for example
					// "Sales(order-app)".
					if (!shareDatabase) {
						entryCaption += "(" + appKey + ")";
					}
				}
			}

			// An entry is skipped when its project was filtered out (path still null), when its
			// caption is empty, or when rights lack its path. A group skipped here drops its whole
			// subtree.
			if (null != entryRights && entryPath != null && !entryPath.isEmpty() && entryCaption != null && !entryCaption.isEmpty() && entryRights.hasEntryRights(entryPath)) {
				JSONObject entryNode = new JSONObject();
				// With appKey "order-app", the path "SCM/Order" becomes the key
				// "order-app/SCM/Order".
				entryNode.put("key", appKey + "/" + entryPath);
				entryNode.put("caption", entryCaption);
				// Only type 1 gets an "items" array, so a group of any other non-zero type is
				// listed without children.
				if (abstractCompositeObject.getCompositeType() == 1) {
					// 入口组才有子节点
					JSONArray items = new JSONArray();
					loadLocalEntry(appKey, localeEnv, abstractCompositeObject, items, entryPath, entryRights, metaFactory);
					entryNode.put("items", items);
				}
				entryList.put(entryNode);
			}
		}

		// 字典
		JSONArray dictList = loadLocalDictList(shareDatabase, nodeProjects, defaultContext.getVE());

		// 表单
		JSONArray formList = loadLocalFormList(shareDatabase, nodeProjects, defaultContext.getVE(), appKey);

		// 权限清单
		JSONObject localRights = new JSONObject();
		// "dict" is always present, even when the entry rights are null or no entry passes the
		// checks.
		localRights.put("entry", entryList);
		localRights.put("dict", dictList);
		localRights.put("form", formList);
		return localRights;
	}

	/**
	 * Fills items with the rights-checked children of a group and recurses into each child group.
	 * An item, or null, adds nothing. A child path is the parent path plus the child key, with no
	 * project segment, so "SCM/Sales" and "Order" give "SCM/Sales/Order". Children are not
	 * filtered by project, and unlike the top level, an empty caption is not checked.
	 */
	private void loadLocalEntry(String appKey, String localeEnv, final AbstractMetaObject abstractCompositeObject, JSONArray items, String entryPath, EntryRights entryRights, IMetaFactory metaFactory) throws Throwable {
		if (abstractCompositeObject != null && abstractCompositeObject instanceof MetaEntryItem) {
			return;
		}
		if (abstractCompositeObject != null && abstractCompositeObject instanceof MetaEntry) {
			MetaEntry metaEntry = (MetaEntry) abstractCompositeObject;
			Iterator<AbstractCompositeObject> it = metaEntry.iterator();
			while (it.hasNext()) {
				AbstractCompositeObject childAbstractCompositeObject = it.next();
				String childEntryPath = null;
				String childEntryCaption = null;
				String childFormKey = null;
				String childRightsRelation = null;
				if (childAbstractCompositeObject.getCompositeType() == 0) {
					// 入口项
					MetaEntryItem childMetaEntryItem = (MetaEntryItem) childAbstractCompositeObject;
					childEntryPath = entryPath + "/" + childMetaEntryItem.getKey();
					childEntryCaption = MetaUtil.getString(metaFactory, localeEnv, childMetaEntryItem.getProject(), "Entry", childEntryPath.replace('/', '_'), childMetaEntryItem.getCaption());
					// Only items carry a form key and rights relation; for groups both stay null.
					childFormKey = childMetaEntryItem.getFormKey();
					childRightsRelation = childMetaEntryItem.getRightsRelation();
				} else {
					// 入口组
					MetaEntry childMetaEntry = (MetaEntry) childAbstractCompositeObject;
					childEntryPath = entryPath + "/" + childMetaEntry.getKey();
					childEntryCaption = MetaUtil.getString(metaFactory, localeEnv, childMetaEntry.getProject(), "Entry", childEntryPath.replace('/', '_'), childMetaEntry.getCaption());
				}

				// A child without rights is dropped together with all of its descendants.
				if (null != entryRights && entryRights.hasEntryRights(childEntryPath)) {
					JSONObject entryNode = new JSONObject();
					entryNode.put("key", appKey + "/" + childEntryPath);
					entryNode.put("caption", childEntryCaption);
					if (StringUtils.isNotBlank(childFormKey)) {
						// The form key takes the same "appKey_formKey" shape as the keys in
						// loadLocalFormList, e.g. "order-app_SaleOrder", so entries and forms
						// share one key format.
						entryNode.put("formKey", appKey + "_" + childFormKey);
					}
					entryNode.put("rightsRelation", childRightsRelation);
					if (childAbstractCompositeObject.getCompositeType() == 1) {
						// 入口组才有子节点
						JSONArray childItems = new JSONArray();
						loadLocalEntry(appKey, localeEnv, childAbstractCompositeObject, childItems, childEntryPath, entryRights, metaFactory);
						entryNode.put("items", childItems);
					}
					items.put(entryNode);
				}
			}
		}
	}

	/**
	 * Lists data objects of secondary type 3 or 5 from allowed projects, skipping those for which
	 * hasAllDictRights is true. Dictionary keys are not prefixed with the application key, unlike
	 * entries and forms.
	 */
	private JSONArray loadLocalDictList(boolean shareDatabase, List<String> nodeProjects, VE ve) throws Throwable {
		JSONArray jsonArray = new JSONArray();
		IMetaFactory iMetaFactory = ve.getMetaFactory();
		Iterator iterator = iMetaFactory.getDataObjectList().iterator();

		while (iterator.hasNext()) {
			MetaDataObjectProfile metaDataObjectProfile = (MetaDataObjectProfile) iterator.next();
			MetaDataObject metaDataObject = metaDataObjectProfile.getDataObject();
			// Profiles whose data object is null are skipped.
			if (metaDataObject != null && (metaDataObject.getSecondaryType() == 5 || metaDataObject.getSecondaryType() == 3)) {
				if (shareDatabase || nodeProjects.contains(metaDataObject.getProject().getKey())) {
					String key = metaDataObject.getKey();
					if (!iMetaFactory.hasAllDictRights(key)) {
						JSONObject dictNode = new JSONObject();
						dictNode.put("key", key);
						String caption = MetaUtil.getDataObjectString(iMetaFactory, ve.getEnv().getLocale(), key, metaDataObject.getCaption());
						dictNode.put("caption", caption);
						dictNode.put("secondaryType", metaDataObject.getSecondaryType());
						jsonArray.put(dictNode);
					}
				}
			}
		}

		return jsonArray;
	}

	/**
	 * Lists the forms of allowed projects that hasAllFormRights does not already cover, keyed
	 * "appKey_formKey". The inner do-while skips profiles from other projects, and the only exit
	 * is the return once the iterator runs out.
	 */
	private JSONArray loadLocalFormList(boolean shareDatabase, List<String> nodeProjects, VE ve, String appKey) throws Throwable {
		JSONArray jsonArray = new JSONArray();
		IMetaFactory iMetaFactory = ve.getMetaFactory();
		Iterator iterator = iMetaFactory.getMetaFormList().iterator();

		while (true) {
			MetaFormProfile metaFormProfile;
			do {
				if (!iterator.hasNext()) {
					return jsonArray;
				}

				metaFormProfile = (MetaFormProfile) iterator.next();
			} while (!shareDatabase && !nodeProjects.contains(metaFormProfile.getProject().getKey()));

			String key = metaFormProfile.getKey();
			if (!iMetaFactory.hasAllFormRights(key)) {
				JSONObject formNode = new JSONObject();
				formNode.put("key", appKey + "_" + key);
				// The form key serves both as the form and as the item key under the "UI" group,
				// with the profile caption passed last.
				String caption = MetaUtil.getFormLocaleString(iMetaFactory, ve.getEnv().getLocale(), key, "UI", key, metaFormProfile.getCaption());
				formNode.put("caption", caption);
				jsonArray.put(formNode);
			}
		}
	}
}
