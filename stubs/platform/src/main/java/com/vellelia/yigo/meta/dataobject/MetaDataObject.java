// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import com.vellelia.yigo.meta.intf.IMetaProject;

public class MetaDataObject {

	private String key;

	private String caption;

	private int secondaryType;

	private String mainTableKey;

	private IMetaProject project;

	private final MetaTableCollection tableCollection = new MetaTableCollection();

	public MetaDataObject() {
	}

	public MetaDataObject(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getSecondaryType() {
		return secondaryType;
	}

	public void setSecondaryType(int secondaryType) {
		this.secondaryType = secondaryType;
	}

	public String getMainTableKey() {
		return mainTableKey;
	}

	public void setMainTableKey(String mainTableKey) {
		this.mainTableKey = mainTableKey;
	}

	public IMetaProject getProject() {
		return project;
	}

	public void setProject(IMetaProject project) {
		this.project = project;
	}

	public MetaTableCollection getTableCollection() {
		return tableCollection;
	}

	public MetaTable getMainTable() {
		return mainTableKey == null ? null : tableCollection.get(mainTableKey);
	}

	public MetaTable getMetaTable(String tableKey) {
		return tableCollection.get(tableKey);
	}

	public MetaTable getTable(String tableKey) {
		return tableCollection.get(tableKey);
	}

	/**
	 * The columns that show an item of a dictionary.
	 */
	public String getDisplayColumnsStr() {
		return "Code,Name";
	}

	public boolean isCheckAfterLoad() {
		return false;
	}


}
