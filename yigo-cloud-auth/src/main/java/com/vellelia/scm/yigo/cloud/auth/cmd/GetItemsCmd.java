/*
 * Answers the DictService/GetItems service call. It turns the "oids" argument into a list of IDs,
 * looks each one up in the dictionary cache under itemKey, and returns only the items that the
 * caller's dictionary rights allow. It returns null when no IDs are given.
 */
package com.vellelia.scm.yigo.cloud.auth.cmd;

import com.vellelia.scm.yigo.api.service.annotation.CustomCmdInfo;
import com.vellelia.yes.common.json.JSONTypeUtil;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.struct.rights.DictRights;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.struct.dict.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@CustomCmdInfo(serviceId = "DictService/GetItems/*")
public class GetItemsCmd implements ICustomCmd {

	@Override
	public Object doCmd(IServiceContext context, Map<String, Object> arguments) throws Throwable {
		String itemKey = (String) arguments.get("itemKey");
		Object oidsObj = arguments.get("oids");
		List<Long> oids = null;
		// A List argument is used as it is, and its elements are not converted.
		if (oidsObj instanceof List) {
			oids = (List) oidsObj;
		} else {
			// Any other value is turned into a string and must be a JSON array, so "[3,7]" becomes
			// [3L, 7L]; any other string throws.
			String strOids = TypeConvertor.toString(oidsObj);
			if (JSONTypeUtil.isJSONArray(strOids)) {
				JSONArray oidsArray = new JSONArray(strOids);
				// An empty array "[]" leaves oids null, so the call returns null.
				if (oidsArray.length() > 0) {
					oids = new ArrayList<Long>();
					for (int i = 0; i < oidsArray.length(); i++) {
						oids.add(oidsArray.getLong(i));
					}
				}
			} else {
				throw new RuntimeException("不支持的参数类型.");
			}
		}

		if (oids == null || oids.size() == 0) {
			return null;
		}

		// The rights for itemKey are built once and then checked for each item.
		DictRights dictRights = RightsProviderFactory.getInstance().newRightsProvider((DefaultContext) context)
				.getDictRights(itemKey);
		List<Item> itemList = new ArrayList<Item>();
		for (Long oid : oids) {
			Item item = context.getVE().getDictCache().getItem(itemKey, oid);
			// IDs that are not in the cache are skipped without an error.
			if (item != null && dictRights.hasRights(item.getID())) {
				itemList.add(item);
			}
		}
		return itemList;
	}

}
