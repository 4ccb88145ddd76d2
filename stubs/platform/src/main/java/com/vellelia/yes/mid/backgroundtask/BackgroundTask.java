// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.backgroundtask;

import com.vellelia.yigo.mid.base.DefaultContext;

public class BackgroundTask {

	public void handleTask(DefaultContext context) {
	}
}
