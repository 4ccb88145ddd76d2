// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.bpm.schema;

import com.vellelia.yigo.mid.base.DefaultContext;

public class BPMSchemaProvider {

	public BPMSchemaProvider(DefaultContext context) {
	}
}
