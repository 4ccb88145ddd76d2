// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.midsetting;

public class MetaMidSetting {

	private MetaSchemaProvider schemaProvider;

	public MetaSchemaProvider getSchemaProvider() {
		return schemaProvider;
	}
}
