// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.schema;

import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.mid.base.DefaultContext;

public class DefaultSchemaProvider {

	public DefaultSchemaProvider(DefaultContext context, MetaDeploy deploy) {
	}
}
