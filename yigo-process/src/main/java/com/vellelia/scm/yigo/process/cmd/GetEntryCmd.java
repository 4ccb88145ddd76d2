/*
 * Builds the menu tree for the web client as JSON. doCmd picks a root entry, either by walking a
 * slash path given in rootEntry or from the default app's entry list. toJson then recurses through
 * that root, keeping only the entries and items that the operator's EntryRights allow and building
 * slash-separated level keys as it goes. The result holds the tree under "entry" with the
 * configured menu style, plus the solution caption. merge2 then folds top-level nodes that share
 * the same path into one.
 */
package com.vellelia.scm.yigo.process.cmd;

import com.vellelia.scm.yigo.comm.NodeMatchUtils;
import com.vellelia.scm.yigo.process.annotation.CustomCmdInfo;
import com.vellelia.yes.mid.rights.IRightsProvider;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.meta.base.AbstractCompositeObject;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.setting.MetaEntrySetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.tools.ve.VE;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@CustomCmdInfo(serviceId = "WebMetaService/GetEntry/")
public class GetEntryCmd implements ICustomCmd {

	/**
	 * Only rootEntry is read from paraMap; a null or empty value means the default app's whole
	 * entry list is used.
	 */
	public Object doCmd(IServiceContext serviceContext, Map<String, Object> paraMap) throws Throwable {
		DefaultContext context = (DefaultContext) serviceContext;
		String rootEntry = (String) paraMap.get("rootEntry");
		VE ve = serviceContext.getVE();
		// Rights are resolved once for the context's operator and reused for every node of the
		// tree.
		IRightsProvider operatorRights = RightsProviderFactory.getInstance().newRightsProvider(context);
		EntryRights entryRights = operatorRights.getEntryRights();

		IMetaFactory metaFactory = ve.getMetaFactory();
		MetaEntry metaRoot = null;
		String entryLevelKey = "";
		// Example: rootEntry "Proj/A/B" loads project entry Proj, then descends to child A and
		// then to A's child B, as long as each child is found and has composite type 1. The walk
		// stops silently at the first segment that is missing or is not an entry.
		if (rootEntry != null && !rootEntry.isEmpty()) {
			String[] paths = rootEntry.split("[/]");
			String projectKey = paths[0];
			metaRoot = metaFactory.getMetaEntry(projectKey);

			AbstractCompositeObject child = null;
			for (int i = 1; i < paths.length; i++) {
				String key = paths[i];
				child = metaRoot.findChild(key);
				if (child == null)
					break;
				if (child.getCompositeType() == 1)
					metaRoot = (MetaEntry) child;
				else
					break;
			}
			// Child keys are built under the requested path as given, so their rights keys start
			// with the project key.
			entryLevelKey = rootEntry;
		} else {
			// deftkey stays null when the solution defines no apps, and that null is passed to
			// getEntryList.
			String deftkey = null;
			if (metaFactory.getSolution().getApps() != null) {
				deftkey = metaFactory.getSolution().getApps().getDefaultApp();
			}
			metaRoot = metaFactory.getEntryList(deftkey);
		}

		// 获取菜单的样式
		int entryStyle = 2;
		// The menu style defaults to 2 and is replaced only when both the setting and its entry
		// part exist.
		MetaSetting setting = metaFactory.getSetting();
		if (setting != null) {
			MetaEntrySetting entrySetting = setting.getEntry();
			if (entrySetting != null) {
				entryStyle = entrySetting.getStyle();
			}
		}

		JSONObject jsonObj = new JSONObject();
		// toJson fills jsonObj with a "children" array and style is added after it, giving
		// children and style together under "entry".
		toJson(serviceContext.getVE(), entryRights, metaRoot, jsonObj, entryLevelKey);
		jsonObj.put("style", entryStyle);
		JSONObject result = new JSONObject();
		result.put("entry", jsonObj);
		String caption = MetaUtil.getString(metaFactory, ve.getEnv().getLocale(), null, "Solution",
				metaFactory.getSolution().getKey(), metaFactory.getSolution().getCaption());
		result.put("caption", caption);
		// merge2 rewrites entry.children in place and returns the same object.
		return merge2(result);
	}

	/**
	 * Puts a "children" array of metaRoot's permitted nodes on rootModel, even when the array is
	 * empty; a null metaRoot adds nothing. Sub-entries recurse with their own level key, while
	 * items are leaves.
	 */
	private void toJson(VE ve, EntryRights entryRights, MetaEntry metaRoot, JSONObject rootModel, String entryLevelKey)
			throws Throwable {
		if (null == metaRoot) {
			return;
		}

		MetaEntry metaEntry = null;
		MetaEntryItem metaEntryItem = null;
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < metaRoot.size(); i++) {
			AbstractCompositeObject child = metaRoot.get(i);
			if (child instanceof MetaEntry) {
				metaEntry = (MetaEntry) child;
				JSONObject jsonObj = new JSONObject();
				String newEntryLevelKey = "";
				// At the top level the key starts with the project, so project Proj with key A
				// gives "Proj/A"; below that, the child key is appended to the parent's level key.
				if (entryLevelKey.isEmpty())
					newEntryLevelKey = metaEntry.getProject() + "/" + metaEntry.getKey();
				else
					newEntryLevelKey = entryLevelKey + "/" + metaEntry.getKey();
				// 如果默认拥有全部权限或者拥有此菜单权限
				if (!entryRights.hasAllRights() && !entryRights.hasEntryRights(newEntryLevelKey)) {
					// A denied entry is skipped together with its whole subtree, so rights must be
					// granted on the entry path as well as on the items under it.
					continue;
				}
				jsonObj.put("key", metaEntry.getKey());
				// The localized caption key is the level key with slashes turned into underscores,
				// so "Proj/A" becomes "Proj_A"; the meta caption is passed as well.
				String caption = MetaUtil.getString(ve.getMetaFactory(), ve.getEnv().getLocale(),
						metaEntry.getProject(), "Entry", newEntryLevelKey.replace('/', '_'), metaEntry.getCaption());
				jsonObj.put("name", caption);
				jsonObj.put("icon", metaEntry.getIcon());
				jsonObj.put("open", metaEntry.isOpen());
				jsonObj.put("visible", metaEntry.getVisible());
				// 去掉应用key后的路径信息
				int index = newEntryLevelKey.indexOf("/");
				String newPath;
				// path drops the leading project segment, so "Proj/A/B" becomes "A/B"; merge2
				// matches item parentPath values against this.
				if (index >= 0) {
					newPath = newEntryLevelKey.substring(index + 1);
				} else {
					newPath = newEntryLevelKey;
				}
				jsonObj.put("path", newPath);
				// The recursion runs before the node is added, so the node already carries its
				// complete children array when it goes into the list.
				toJson(ve, entryRights, metaEntry, jsonObj, newEntryLevelKey);
				jsonArray.put(jsonObj);
			} else if (child instanceof MetaEntryItem) {
				metaEntryItem = (MetaEntryItem) child;
				JSONObject jsonObj = new JSONObject();
				String newEntryLevelKey = entryLevelKey + "/" + metaEntryItem.getKey();
				if (entryLevelKey.isEmpty())
					newEntryLevelKey = metaEntryItem.getProject() + "/" + metaEntryItem.getKey();
				else
					newEntryLevelKey = entryLevelKey + "/" + metaEntryItem.getKey();

				// Items get the same rights test as entries, applied to the item's full level key.
				if (!entryRights.hasAllRights() && !entryRights.hasEntryRights(newEntryLevelKey)) {
					continue;
				}

				jsonObj.put("key", metaEntryItem.getKey());
				String caption = MetaUtil.getString(ve.getMetaFactory(), ve.getEnv().getLocale(),
						metaEntryItem.getProject(), "Entry", newEntryLevelKey.replace('/', '_'),
						metaEntryItem.getCaption());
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
				// Unlike an entry's path, an item's path keeps the project segment. parentPath
				// below takes the text between the first and last slash: "Proj/A/Item" gives
				// indices 5 and 6 and so "A", while "Proj/Item" gives max(5, 4) = 5 and so an
				// empty string.
				jsonObj.put("path", newEntryLevelKey);
				// 直接在根下的入口项(如"Proj/Item")上级路径为空
				jsonObj.put("parentPath", newEntryLevelKey.substring(newEntryLevelKey.indexOf("/") + 1,
						Math.max(newEntryLevelKey.indexOf("/") + 1, newEntryLevelKey.lastIndexOf("/"))));
				// appKey is looked up from the form key with a "Form_" prefix.
				jsonObj.put("appKey", NodeMatchUtils.getAppKey("Form_" + metaEntryItem.getFormKey()));
				jsonArray.put(jsonObj);
			}
		}
		// Nodes keep the order of metaRoot's children, with denied nodes left out.
		rootModel.put("children", jsonArray);
	}

	/**
	 * Groups top-level children by path. The first node with a given path is kept, and the
	 * children arrays of later nodes with the same path are appended to it unchanged.
	 */
	private JSONObject merge(JSONObject json) {
		if (null != json) {
			JSONArray targetChildRen = new JSONArray();
			JSONArray children = json.getJSONObject("entry").getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject childrenJson = children.getJSONObject(i);
				String path = childrenJson.getString("path");
				JSONObject matchChildrenJson = null;
				for (int t = 0; t < targetChildRen.length(); t++) {
					JSONObject targetChildrenJson = targetChildRen.getJSONObject(t);
					String targetPath = targetChildrenJson.getString("path");
					if (path.equals(targetPath)) {
						matchChildrenJson = targetChildrenJson;
						break;
					}
				}
				if (null == matchChildrenJson) {
					targetChildRen.put(childrenJson);
				} else {
					JSONArray childrenArray = matchChildrenJson.getJSONArray("children");
					JSONArray sourceChildrenArray = childrenJson.getJSONArray("children");
					for (int t = 0; t < sourceChildrenArray.length(); t++) {
						childrenArray.put(sourceChildrenArray.getJSONObject(t));
					}
				}
			}
			json.getJSONObject("entry").put("children", targetChildRen);
			return json;
		}
		return null;
	}

	/**
	 * Works like merge, except that when a later top-level node shares a path with an earlier one,
	 * its grandchildren are split across the kept node's children by parentPath. Example: two
	 * projects that each have entry A give two nodes with path "A". An item under the second
	 * project's sub-entry A/B has parentPath "A/B", so it moves into the first project's A/B node
	 * if that node exists.
	 */
	private JSONObject merge2(JSONObject json) {
		if (null != json) {
			JSONArray targetChildRen = new JSONArray();
			JSONArray children = json.getJSONObject("entry").getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				JSONObject childrenJson = children.getJSONObject(i);
				String path = childrenJson.getString("path");
				JSONObject matchChildrenJson = null;
				// A linear search over the nodes kept so far; the first one with an equal path
				// wins.
				for (int t = 0; t < targetChildRen.length(); t++) {
					JSONObject targetChildrenJson = targetChildRen.getJSONObject(t);
					String targetPath = targetChildrenJson.getString("path");
					if (path.equals(targetPath)) {
						matchChildrenJson = targetChildrenJson;
						break;
					}
				}
				if (null == matchChildrenJson) {
					targetChildRen.put(childrenJson);
				} else {
					// Both nodes are read as having a "children" array, which toJson always puts
					// on entries.
					JSONArray childrenArray = matchChildrenJson.getJSONArray("children");
					JSONArray sourceChildrenArray = childrenJson.getJSONArray("children");
					// 拆分子节点到明细单据的集合JSON中去
					for (int t = 0; t < sourceChildrenArray.length(); t++) {
						// Only entry nodes carry "children"; items are appended to the kept node
						// unchanged.
						if (sourceChildrenArray.getJSONObject(t).has("children")) {
							JSONArray sourceDtlChildrenArray = sourceChildrenArray.getJSONObject(t).getJSONArray(
									"children");
							for (int s = 0; s < sourceDtlChildrenArray.length(); s++) {
								for (int c = 0; c < childrenArray.length(); c++) {
									// Sub-entries have no parentPath, and optString returns an
									// empty string for them instead of throwing.
									if (sourceDtlChildrenArray.getJSONObject(s).optString("parentPath")
											.equals(childrenArray.getJSONObject(c).getString("path"))) {
										childrenArray.getJSONObject(c).getJSONArray("children")
												.put(sourceDtlChildrenArray.getJSONObject(s));
										sourceDtlChildrenArray.remove(s);
										// the next element has shifted into position s
										s--;
										break;
									}
								}
							}
							// A source sub-entry is kept only if some of its children found no
							// match, and it then holds just those leftovers.
							if (sourceDtlChildrenArray.length() > 0) {
								childrenArray.put(sourceChildrenArray.getJSONObject(t));
							}
						} else {
							childrenArray.put(sourceChildrenArray.getJSONObject(t));
						}
					}
				}
			}
			json.getJSONObject("entry").put("children", targetChildRen);
			return json;
		}
		return null;
	}
}
