// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.entry;

import com.vellelia.yigo.meta.base.AbstractCompositeObject;

/**
 * An entry (menu item) of Entry.xml: {@code <EntryItem Path="" Key="" Caption="" FormKey=""
 * Parameters="" Project=""/>}, a leaf (composite type 0) of the entry tree.
 */
public class MetaEntryItem extends AbstractCompositeObject {

	private final String key;
	private final String project;
	private final String caption;
	private final String formKey;
	private final String parameters;

	public MetaEntryItem(String key, String project, String caption, String formKey, String parameters) {
		this.key = key;
		this.project = project;
		this.caption = caption;
		this.formKey = formKey;
		this.parameters = parameters;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public int getCompositeType() {
		return 0;
	}

	/**
	 * The key of the entry's project.
	 */
	public String getProject() {
		return project;
	}

	public String getCaption() {
		return caption;
	}

	public String getIcon() {
		return null;
	}

	public String getFormKey() {
		return formKey;
	}

	public String getAction() {
		return null;
	}

	public boolean getEnable() {
		return true;
	}

	public String getShortKeys() {
		return null;
	}

	public int getType() {
		return 0;
	}

	public boolean getVisible() {
		return true;
	}

	public String getParameters() {
		return parameters;
	}

	public boolean isSingle() {
		return false;
	}

	public String getTarget() {
		return null;
	}

	/**
	 * Entries carry no rights relation here.
	 */
	public String getRightsRelation() {
		return null;
	}
}
