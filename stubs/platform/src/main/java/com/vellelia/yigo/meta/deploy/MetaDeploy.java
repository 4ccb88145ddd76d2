// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

public class MetaDeploy {

	private final MetaProjectCollection projects = new MetaProjectCollection();

	public MetaProjectCollection getProjects() {
		return projects;
	}
}
