// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

import com.vellelia.yigo.meta.intf.IMetaProject;

public class MetaProject implements IMetaProject {

	private final String key;

	public MetaProject(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Projects keep their data with the solution here.
	 */
	@Override
	public String getDataPath() {
		return null;
	}
}
