// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.base.IMetaResolver;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.enhance.MetaStartListener;
import com.vellelia.yigo.meta.midsetting.MetaMidSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaSolution;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Reads the plainest description of a solution through its resolver:
 * Solution.xml ({@code <Solution Key="" Caption=""/>}) and Enhance.xml
 * ({@code <Enhance><StartListener Impl=""/><ModulePlugin Impl=""/><ExtService Name="" Impl=""/></Enhance>}).
 */
public class MetaFactory implements IMetaFactory {

	private static IMetaFactory globalInstance;

	private final IMetaResolver resolver;

	private MetaSolution solution;

	private MetaEnhance enhance;

	private final MetaDataObjectList dataObjectList = new MetaDataObjectList();

	public MetaFactory(IMetaResolver resolver) throws Throwable {
		this.resolver = resolver;
		Element root = read("Solution.xml");
		if (root == null) {
			throw new IllegalStateException("Solution.xml not found");
		}
		solution = new MetaSolution(root.getAttribute("Key"), root.getAttribute("Caption"));
		enhance = new MetaEnhance();
		root = read("Enhance.xml");
		if (root != null) {
			for (Element e : XmlReader.children(root, "StartListener")) {
				MetaStartListener listener = new MetaStartListener();
				listener.setImpl(e.getAttribute("Impl"));
				enhance.getStartListener().add(listener);
			}
			for (Element e : XmlReader.children(root, "ModulePlugin")) {
				enhance.getModulePlugins().add(e.getAttribute("Impl"));
			}
			for (Element e : XmlReader.children(root, "ExtService")) {
				MetaService service = new MetaService();
				service.setName(e.getAttribute("Name"));
				service.setImpl(e.getAttribute("Impl"));
				service.setDescription(e.getAttribute("Description"));
				enhance.getMetaExtService().add(service);
			}
		}
	}

	protected Element read(String resource) throws Throwable {
		try (InputStream is = resolver.read(resource, 0)) {
			return is == null ? null : XmlReader.parse(is);
		}
	}

	public static IMetaFactory getGlobalInstance() {
		return globalInstance;
	}

	public static void setGlobalInstance(IMetaFactory metaFactory) {
		globalInstance = metaFactory;
	}

	@Override
	public MetaSolution getSolution() {
		return solution;
	}

	@Override
	public MetaSetting getSetting() {
		return null;
	}

	@Override
	public MetaEnhance getEnhance(String project) {
		return enhance;
	}

	@Override
	public MetaMidSetting getMidSetting() {
		return null;
	}

	@Override
	public MetaDataObjectList getDataObjectList() {
		return dataObjectList;
	}

	@Override
	public void initParaTable() {
	}

	@Override
	public void preLoadEntity() {
	}
}
