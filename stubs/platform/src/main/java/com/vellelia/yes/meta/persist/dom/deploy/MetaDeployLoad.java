// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.meta.persist.dom.deploy;

import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.meta.deploy.MetaDeployProject;
import com.vellelia.yigo.meta.factory.FileResourceResolver;
import com.vellelia.yigo.meta.factory.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads deploy.xml: {@code <Deploy><Project Key="..."/>...</Deploy>}.
 */
public class MetaDeployLoad {

	private MetaDeploy deploy;

	public MetaDeployLoad(int type) {
	}

	public void load(FileResourceResolver resolver, String resource) throws Throwable {
		deploy = new MetaDeploy();
		try (InputStream is = new FileInputStream(new File(resolver.getPath(), resource))) {
			for (Element project : XmlReader.children(XmlReader.parse(is), "Project")) {
				deploy.getProjects().getList().add(new MetaDeployProject(project.getAttribute("Key")));
			}
		}
	}

	public Object getRootMetaObject() {
		return deploy;
	}
}
