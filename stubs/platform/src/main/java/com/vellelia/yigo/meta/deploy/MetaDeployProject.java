// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.deploy;

/**
 * A project listed in deploy.xml.
 */
public class MetaDeployProject extends MetaProject {

	public MetaDeployProject(String key) {
		super(key);
	}
}
