// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.init;

import com.vellelia.yes.mid.schema.DefaultSchemaProvider;
import com.vellelia.yigo.mid.base.DefaultContext;

public class SystemDataMaintance {

	public SystemDataMaintance(DefaultContext context, DefaultSchemaProvider provider) {
	}

	public void maintain() {
	}
}
