/*
 * Loads form data for a client request. The Operator form is loaded here with its password
 * emptied; every other form key goes to the platform's LoadFormDataCmd, with the arguments copied
 * into a StringHashMap.
 */
package com.vellelia.scm.yigo.process.cmd;

import com.vellelia.scm.yigo.process.annotation.CustomCmdInfo;
import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yes.mid.cmd.data.LoadFormDataCmd;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.document.LoadData;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.struct.document.Document;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@CustomCmdInfo(serviceId = "LoadFormData/*")
public class LoadFormData implements ICustomCmd {
	@Override
	public Object doCmd(IServiceContext serviceContext, Map<String, Object> arguments) throws Throwable {
		DefaultContext context = (DefaultContext) serviceContext;
		String formKey = arguments.get("formKey").toString();
		// formKey must be present, because toString is called on it.
		if ("Operator".equals(formKey)) {
			// The load runs in a new DefaultContext built from the caller's context.
			DefaultContext newContext = new DefaultContext(context);
			long oid = TypeConvertor.toLong(arguments.get("oid"));
			LoadData load = new LoadData("Operator", oid);
			Document doc = load.load(newContext, null);
			// Clearing the field in the document is not relied on alone: the JSON originaldata is
			// blanked as well before the document is rebuilt from it.
			doc.get("SYS_Operator").setObject("Password", "");
			JSONObject json = doc.toJSON();
			JSONArray tableList = json.getJSONArray("table_list");
			// count goes from -1 to 0 once the Password column is found, which ends the search
			// over the tables.
			int count = -1;
			for (int i = 0; i < tableList.length(); i++) {
				String mainKey = tableList.getJSONObject(i).getString("key");
				if ("SYS_Operator".equals(mainKey)) {
					JSONArray columnsArray = tableList.getJSONObject(i).getJSONArray("columns");
					for (int j = 0; j < columnsArray.length(); j++) {
						if ("Password".equals(columnsArray.getJSONObject(j).getString("key"))) {
							// Only the first data row is cleared, at the Password column's index
							// j.
							tableList.getJSONObject(i).getJSONArray("all_data_rows").getJSONObject(0)
									.getJSONArray("originaldata").put(j, "");
							count++;
							break;
						} else {
							continue;
						}
					}
					if (count > -1) {
						break;
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
			doc.fromJSON(json);
			return doc;
		} else {
			// args is filled from the caller's map and handed to dealArguments before doCmd runs.
			StringHashMap<Object> args = new StringHashMap<Object>();
			args.putAll(arguments);
			LoadFormDataCmd cmd = new LoadFormDataCmd();
			cmd.dealArguments(context, args);
			return cmd.doCmd(context);
		}
	}
}
