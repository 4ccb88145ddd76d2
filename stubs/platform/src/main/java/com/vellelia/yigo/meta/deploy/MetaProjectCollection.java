// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

import java.util.ArrayList;
import java.util.List;

public class MetaProjectCollection {

	private final List<MetaProject> list = new ArrayList<>();

	public List<MetaProject> getList() {
		return list;
	}
}
