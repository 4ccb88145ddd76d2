/*
 * Service command that enables or disables a dictionary item and, depending on the dictionary kind
 * and the operation, its descendants and ancestors. It checks the caller's dictionary rights for
 * the item and gathers the affected OIDs by recursion through the dictionary IO. It then writes
 * the enable flag for all of them in one call and refreshes the dictionary cache. The result is
 * the list of changed OIDs, or null when the item is not cached.
 */
package com.vellelia.scm.yigo.auth.cmd;

import com.vellelia.scm.yigo.api.service.annotation.CustomCmdInfo;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.mid.service.ServiceSecurityException;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.dict.io.DictIOFactory;
import com.vellelia.yigo.mid.dict.io.IDictIO;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.dict.ItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CustomCmdInfo(serviceId = "DictService/EnabledDict/*")
public class EnabledDictCmd implements ICustomCmd {

	@Override
	public Object doCmd(IServiceContext context, Map<String, Object> arguments) throws Throwable {
		DefaultContext defaultContext = (DefaultContext) context;
		
		String itemKey = TypeConvertor.toString(arguments.get("itemKey"));
		long oid = TypeConvertor.toLong(arguments.get("oid"));
		int enable = TypeConvertor.toInteger(arguments.get("enable"));
		// allChildren defaults to true when the argument is absent.
		boolean allChildren = arguments.get("allChildren") == null ? true : 
			TypeConvertor.toBoolean(arguments.get("allChildren"));
		
		IDictIO dictIO = DictIOFactory.getInstance().createDictIO(defaultContext.getVE(), itemKey);
		// The rights check covers only the requested oid, not the descendants or ancestors
		// gathered later.
		if (!RightsProviderFactory.getInstance().newRightsProvider(defaultContext).getDictRights(itemKey).hasRights(oid)) {
			throw new ServiceSecurityException(2,
					ServiceSecurityException.formatMessage(defaultContext.getEnv(), 2, new Object[0]));
		}
		Item item = defaultContext.getVE().getDictCache().getItem(itemKey, oid);
		if (item == null) {
			// An unknown item ends the command before anything is written.
			return null;
		}
		int nodeType = item.getNodeType();
		// Both flags stay false for secondary type 5, so only the item itself changes.
		boolean updateChild = false;
		boolean updateParent = false;
		MetaDataObject dataObject = defaultContext.getVE().getMetaFactory().getDataObject(itemKey);
		if (dataObject.getSecondaryType() != 5) { 
			// 如果是单级字典不处理子节点
			updateChild = nodeType == 1;// 非叶子节点才会处理下层节点
			if (enable == 1) {
				// 如果是启用操作，allChildren = false的时候就不处理下层节点了
				updateChild = allChildren && nodeType == 1;
			}
			// 不管树形字典还是非树形字典，在启用操作时都需要递归处理上层节点
			updateParent = enable == 1;
		}
		ItemData itemData = new ItemData(itemKey, oid);
		List<Long> oids = new ArrayList<Long>();
		oids.add(oid);
		// Example: disabling non-leaf item 10 with child 11 and grandchild 12 gives oids [10, 11,
		// 12], and enabling leaf 12 under 11 under 10 gives [12, 11, 10].
		if (updateChild) {
			getChildren(defaultContext, dictIO, itemKey, itemData, oids);
		}
		if (updateParent) {
			getParent(defaultContext, dictIO, itemKey, itemData, oids);
		}
		dictIO.enabledDict(defaultContext, itemKey, oids, enable);
		// 刷新字典信息的版本号
		defaultContext.getVE().getDictCache().updateCache(itemKey, oid);
		// updateCache receives only the target oid, while refreshItems reloads every changed item.
		defaultContext.getVE().getDictCache().refreshItems(itemKey, oids);
		return oids;
	}

	private void getChildren(DefaultContext defaultContext, IDictIO dictIO, String itemKey, ItemData itemData,
			List<Long> oids) throws Throwable {
		// Depth-first: each child is appended before its own subtree, after the target that was
		// added first.
		List<ItemData> children = dictIO.getChildren(defaultContext, itemKey, itemData, 7, null);
		for (ItemData lItemData : children) {
			oids.add(lItemData.getOID());
			getChildren(defaultContext, dictIO, itemKey, lItemData, oids);
		}
	}

	private void getParent(DefaultContext defaultContext, IDictIO dictIO, String itemKey, ItemData itemData,
			List<Long> oids) throws Throwable {
		List<ItemData> parent = dictIO.getParentID(defaultContext, itemKey, itemData);
		for (ItemData lItemData : parent) {
			oids.add(lItemData.getOID());
			getParent(defaultContext, dictIO, itemKey, lItemData, oids);
		}
	}
	
}
