// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.dsn;

import com.vellelia.yes.mid.dsn.DSNFactory;

public class DefaultDSNFactory extends DSNFactory {

	public void init() {
	}
}
