/*
 * Service command that resolves typed display text to dictionary items for a form field. It reads
 * the item key, filter, root and state mask from the arguments and takes the dictionary's display
 * columns from its metadata. For multi-select fields it looks up each comma-separated part on its
 * own. The private locate method first tries all display columns at once, then each column alone.
 * Found items come back as ItemData in input order, and parts that match nothing are left out.
 */
package com.vellelia.scm.yigo.auth.cmd;

import com.vellelia.scm.yigo.api.service.annotation.CustomCmdInfo;
import com.vellelia.yes.struct.dict.ItemDataUtil;
import com.vellelia.yes.tools.dic.filter.BaseItemFilter;
import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.util.MetaUtil;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.dict.ItemData;
import com.vellelia.yigo.tools.dict.IItemFilter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

@CustomCmdInfo(serviceId = "DictService/GetItemDatas/*")
public class GetItemDatasCmd implements ICustomCmd {

	@Override
	public Object doCmd(IServiceContext context, Map<String, Object> arguments) throws Throwable {
		String formKey = TypeConvertor.toString(arguments.get("formKey"));
		String fieldKey = TypeConvertor.toString(arguments.get("fieldKey"));
		String itemKey = TypeConvertor.toString(arguments.get("itemKey"));
		String display = TypeConvertor.toString(arguments.get("display"));
		ItemData root = ItemDataUtil.getItemData(arguments.get("root"));
		// An absent stateMask falls back to 7.
		int stateMask = arguments.get("stateMask") == null ? 7 : TypeConvertor.toInteger(arguments.get("stateMask"));
		IItemFilter itemFilter = null;
		Object object = arguments.get("filter");
		// The filter may arrive as a ready BaseItemFilter or as any object whose string form is
		// filter JSON; null leaves no filter.
		if (object instanceof BaseItemFilter) {
			itemFilter = (IItemFilter) object;
		} else if (object != null) {
			String jsonStr = TypeConvertor.toString(object);
			itemFilter = new BaseItemFilter();
			itemFilter.fromJSON(new JSONObject(jsonStr));
		}
		IDictCacheProxy proxy = context.getVE().getDictCache();
		IMetaFactory metaFactory = context.getVE().getMetaFactory();
		String displayColumnsStr = metaFactory.getDataObject(itemKey).getDisplayColumnsStr();
		String[] displayColumns = displayColumnsStr.split(";");
		
		MetaDictProperties metaDictProperties = MetaUtil.getDictProperties(metaFactory, formKey, fieldKey);
		ArrayList<ItemData> itemDataList = new ArrayList<ItemData>();
		if (metaDictProperties.isAllowMultiSelection()) {
			// Example: display "A01,B02" gives two lookups, and if only A01 matches, the list
			// holds one entry.
			String[] displayArray = display.split(",");
			for(int i = 0; i < displayArray.length; i++) {
				Item item = this.locate(proxy, itemKey, displayColumnsStr, displayColumns, displayArray[i],
						itemFilter, root, stateMask, formKey, fieldKey);
				if(item != null) {
					itemDataList.add(item.toItemData());
				}
			}
		} else {
			Item item = this.locate(proxy, itemKey, displayColumnsStr, displayColumns, display,
					itemFilter, root, stateMask, formKey, fieldKey);
			if(item != null) {
				itemDataList.add(item.toItemData());
			}
		}
		return itemDataList;
	}
	
	private Item locate(IDictCacheProxy proxy, String itemKey, String displayColumnsStr, String[] displayColumns, 
			String display, IItemFilter itemFilter, ItemData root, int stateMask, String formKey, String fieldKey) throws Throwable {
		// The first lookup's failure is kept rather than thrown, so the per-column lookups still
		// get a chance.
		Throwable exception = null;
		Item item = null;
		try {
			item = proxy.locate2(itemKey, displayColumnsStr, display, itemFilter, root, stateMask, formKey, fieldKey);
		} catch (Throwable e) {
			exception = e;
		}
		if ((item == null) && (displayColumns.length > 1)) {
			for (String displayColumn : displayColumns) {
				// Errors from these per-column locate calls are not caught and propagate at once.
				item = proxy.locate(itemKey, displayColumn, display, itemFilter, root, stateMask, formKey, fieldKey);
				if(item != null) {
					break;
				}
			}
		}
		// The saved exception surfaces only when no column matched, so a later match hides it.
		if ((item == null) && (exception != null)) {
			throw exception;
		}
		return item;
	}

}
