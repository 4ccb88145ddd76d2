// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.base.AbstractCompositeObject;
import com.vellelia.yigo.meta.base.IMetaResolver;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.deploy.MetaProject;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.enhance.MetaStartListener;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.midsetting.MetaMidSetting;
import com.vellelia.yigo.meta.setting.MetaAttachmentProvider;
import com.vellelia.yigo.meta.setting.MetaAttachmentService;
import com.vellelia.yigo.meta.entry.MetaEntry;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.setting.MetaLoginSetting;
import com.vellelia.yigo.meta.setting.MetaSession;
import com.vellelia.yigo.meta.setting.MetaSessionPara;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.solution.MetaLang;
import com.vellelia.yigo.meta.solution.MetaSolution;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * Reads the plainest description of a solution through its resolver:
 * Solution.xml ({@code <Solution Key="" Caption="" DataPath=""><String Group="" Key="" Value=""/><Lang Key=""
 * Description=""/></Solution>}), Entry.xml ({@code <Entry><EntryItem Path="" Key="" Caption="" FormKey=""/></Entry>};
 * a path is project/group.../key, its middle segments make the groups of the entry tree),
 * Enhance.xml ({@code <Enhance><StartListener Impl=""/><ModulePlugin Impl=""/><ExtService Name="" Impl=""/></Enhance>}),
 * DataObjects.xml ({@code <DataObjects><DataObject Key="" Caption="" MainTableKey="" Project=""><Table Key=""
 * Caption="" DBTableName=""><Column Key="" Caption="" DataType="" DBColumnName=""/></Table></DataObject></DataObjects>})
 * Forms.xml ({@code <Forms><Form Key="" Caption="" FormType="" DataObject="" Project=""/></Forms>}) and
 * Setting.xml ({@code <Setting><AttachmentService DefaultProvider=""><Provider Key="" Driver=""/></AttachmentService>
 * <Login .../><Session ...><Para .../></Session></Setting>}, see MetaLoginSetting and MetaSession).
 */
public class MetaFactory implements IMetaFactory {

	private static IMetaFactory globalInstance;

	private final IMetaResolver resolver;

	private final MetaSolution solution;

	private final MetaEnhance enhance = new MetaEnhance();

	private final MetaDataObjectList dataObjectList = new MetaDataObjectList();

	private MetaSetting setting;

	private final Map<String, MetaEntryItem> entries = new ConcurrentHashMap<>();

	private final MetaEntry entryRoot = new MetaEntry(null, null);

	private final Map<String, MetaEntry> projectEntries = new ConcurrentHashMap<>();

	private final Map<String, MetaDataObject> dataObjects = new ConcurrentHashMap<>();

	private final Map<String, MetaForm> forms = new ConcurrentHashMap<>();

	public MetaFactory(IMetaResolver resolver) throws Throwable {
		this.resolver = resolver;
		Element root = read("Solution.xml");
		if (root == null) {
			throw new IllegalStateException("Solution.xml not found");
		}
		solution = new MetaSolution(root.getAttribute("Key"), root.getAttribute("Caption"), root.getAttribute("DataPath"));
		for (Element e : XmlReader.children(root, "String")) {
			solution.getStrings().put(e.getAttribute("Group"), e.getAttribute("Key"), e.getAttribute("Value"));
		}
		for (Element e : XmlReader.children(root, "Lang")) {
			solution.getLangConfig().add(new MetaLang(e.getAttribute("Key"), e.getAttribute("Description")));
		}
		root = read("Entry.xml");
		if (root != null) {
			for (Element e : XmlReader.children(root, "EntryItem")) {
				MetaEntryItem item = new MetaEntryItem(e.getAttribute("Key"), e.getAttribute("Project"),
						e.getAttribute("Caption"), e.getAttribute("FormKey"), or(e.getAttribute("Parameters"), null));
				entries.put(e.getAttribute("Path"), item);
				addEntry(e.getAttribute("Path").split("/"), item);
			}
		}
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
		root = read("Setting.xml");
		if (root != null) {
			setting = new MetaSetting();
			for (Element e : XmlReader.children(root, "Login")) {
				setting.setLogin(new MetaLoginSetting(parseInt(e.getAttribute("EncryptType")), "true".equals(e.getAttribute("MultiLang")),
						"true".equals(e.getAttribute("SessionPara")), e.getAttribute("ChangePwdProcess")));
			}
			for (Element e : XmlReader.children(root, "Session")) {
				MetaSession session = new MetaSession(parseInt(or(e.getAttribute("Timeout"), "3600")),
						parseInt(or(e.getAttribute("DelMobileTimeout"), "3600")), parseInt(e.getAttribute("AccountLockoutDuration")),
						parseInt(e.getAttribute("AccountLockoutThreshold")), e.getAttribute("SessionParaKey"),
						e.getAttribute("SessionParaItemsProvider"));
				for (Element p : XmlReader.children(e, "Para")) {
					session.add(new MetaSessionPara(p.getAttribute("Key"), p.getAttribute("Provider")));
				}
				setting.setSession(session);
			}
			for (Element e : XmlReader.children(root, "AttachmentService")) {
				MetaAttachmentService service = new MetaAttachmentService(e.getAttribute("DefaultProvider"));
				for (Element p : XmlReader.children(e, "Provider")) {
					service.add(new MetaAttachmentProvider(p.getAttribute("Key"), p.getAttribute("Driver")));
				}
				setting.setAttachmentService(service);
			}
		}
		root = read("DataObjects.xml");
		if (root != null) {
			for (Element e : XmlReader.children(root, "DataObject")) {
				putDataObject(readDataObject(e));
			}
		}
		root = read("Forms.xml");
		if (root != null) {
			for (Element e : XmlReader.children(root, "Form")) {
				MetaForm form = readForm(e);
				forms.put(form.getKey(), form);
			}
		}
	}

	/**
	 * Puts the item of the path (project/group.../key) in its project's tree and in the
	 * solution's, making the groups on the way.
	 */
	private void addEntry(String[] path, MetaEntryItem item) {
		MetaEntry projectRoot = projectEntries.computeIfAbsent(path[0], key -> new MetaEntry(key, item.getProject()));
		MetaEntry parent = projectRoot;
		for (int i = 1; i < path.length - 1; i++) {
			AbstractCompositeObject child = parent.findChild(path[i]);
			if (!(child instanceof MetaEntry)) {
				child = new MetaEntry(path[i], item.getProject());
				parent.add(child);
				if (parent == projectRoot) {
					entryRoot.add(child);
				}
			}
			parent = (MetaEntry) child;
		}
		parent.add(item);
		if (parent == projectRoot) {
			entryRoot.add(item);
		}
	}

	private static MetaDataObject readDataObject(Element e) {
		MetaDataObject dataObject = new MetaDataObject(e.getAttribute("Key"), e.getAttribute("Caption"));
		dataObject.setMainTableKey(e.getAttribute("MainTableKey"));
		dataObject.setSecondaryType(parseInt(e.getAttribute("SecondaryType")));
		dataObject.setProject(new MetaProject(e.getAttribute("Project")));
		for (Element t : XmlReader.children(e, "Table")) {
			MetaTable table = new MetaTable(t.getAttribute("Key"), t.getAttribute("Caption"),
					or(t.getAttribute("DBTableName"), t.getAttribute("Key")));
			for (Element c : XmlReader.children(t, "Column")) {
				table.add(new MetaColumn(c.getAttribute("Key"), c.getAttribute("Caption"),
						parseInt(c.getAttribute("DataType")), or(c.getAttribute("DBColumnName"), c.getAttribute("Key"))));
			}
			dataObject.getTableCollection().add(table);
		}
		return dataObject;
	}

	private void putDataObject(MetaDataObject dataObject) {
		dataObjects.put(dataObject.getKey(), dataObject);
		MetaDataObjectProfile profile = new MetaDataObjectProfile();
		profile.setKey(dataObject.getKey());
		profile.setCaption(dataObject.getCaption());
		profile.setDataObject(dataObject);
		dataObjectList.add(profile);
	}

	private MetaForm readForm(Element e) {
		return new MetaForm(e.getAttribute("Key"), e.getAttribute("Caption"), parseInt(e.getAttribute("FormType")),
				new MetaProject(e.getAttribute("Project")), dataObjects.get(e.getAttribute("DataObject")));
	}

	/**
	 * The element of the tag and key in the resource, or null.
	 */
	private Element find(String resource, String tag, String key) throws Throwable {
		Element root = read(resource);
		if (root != null) {
			for (Element e : XmlReader.children(root, tag)) {
				if (key.equals(e.getAttribute("Key"))) {
					return e;
				}
			}
		}
		return null;
	}

	private static int parseInt(String s) {
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	private static String or(String value, String other) {
		return value == null || value.isEmpty() ? other : value;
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
		return setting;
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
	public MetaDataObject getDataObject(String key) {
		MetaDataObject dataObject = dataObjects.get(key);
		if (dataObject == null) {
			MetaDataObjectProfile profile = dataObjectList.get(key);
			dataObject = profile == null ? null : profile.getDataObject();
		}
		return dataObject;
	}

	@Override
	public MetaForm getMetaForm(String key) {
		return forms.get(key);
	}

	@Override
	public MetaFormList getMetaFormList() {
		MetaFormList list = new MetaFormList();
		forms.values().forEach(form -> list.add(new MetaFormProfile(form)));
		return list;
	}

	@Override
	public MetaForm getMetaForm(String key, String templateKey) {
		return forms.get(key);
	}

	@Override
	public MetaEntryItem getMetaEntryItem(String path) {
		return entries.get(path);
	}

	/**
	 * The solution's entry tree (the solution declares no apps here, so for every app key).
	 */
	@Override
	public MetaEntry getEntryList(String appKey) {
		return entryRoot;
	}

	/**
	 * The entry tree of the project, or null.
	 */
	@Override
	public MetaEntry getMetaEntry(String projectKey) {
		return projectEntries.get(projectKey);
	}

	/**
	 * Rights are not kept: everyone has all rights of every dictionary.
	 */
	@Override
	public boolean hasAllDictRights(String itemKey) {
		return true;
	}

	/**
	 * Rights are not kept: everyone has all rights of every form.
	 */
	@Override
	public boolean hasAllFormRights(String formKey) {
		return true;
	}

	/**
	 * Reads the form again from Forms.xml; a form no longer there is dropped.
	 */
	@Override
	public void reloadMetaForm(String key) throws Throwable {
		Element e = find("Forms.xml", "Form", key);
		if (e == null) {
			forms.remove(key);
		} else {
			forms.put(key, readForm(e));
		}
	}

	/**
	 * Reads the data object again from DataObjects.xml (a data object no longer there is dropped);
	 * its forms are bound to the new one.
	 */
	@Override
	public void reloadDataObject(String key) throws Throwable {
		Element e = find("DataObjects.xml", "DataObject", key);
		dataObjects.remove(key);
		dataObjectList.remove(key);
		MetaDataObject dataObject = null;
		if (e != null) {
			dataObject = readDataObject(e);
			putDataObject(dataObject);
		}
		for (MetaForm form : forms.values()) {
			MetaDataObject old = form.getDataSource().getDataObject();
			if (old != null && key.equals(old.getKey())) {
				forms.put(form.getKey(), new MetaForm(form.getKey(), form.getCaption(), form.getFormType(), form.getProject(), dataObject));
			}
		}
	}

	@Override
	public void initParaTable() {
	}

	@Override
	public void preLoadEntity() {
	}
}
