// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

import java.util.ArrayList;
import java.util.List;

public class MetaProjectCollection {

	private final List<MetaDeployProject> list = new ArrayList<>();

	public List<MetaDeployProject> getList() {
		return list;
	}
}
