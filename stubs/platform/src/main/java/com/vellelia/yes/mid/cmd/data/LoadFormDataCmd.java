// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.cmd.data;

import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yes.mid.servlet.provider.ServiceProvider;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * The LoadFormData service as a command: takes its arguments, then loads as the service does.
 */
public class LoadFormDataCmd {

	private StringHashMap<Object> args = new StringHashMap<>();

	public void dealArguments(DefaultContext context, StringHashMap<Object> args) {
		this.args = args;
	}

	public Object doCmd(DefaultContext context) throws Throwable {
		return ServiceProvider.loadFormData(context, "LoadFormData", args);
	}
}
