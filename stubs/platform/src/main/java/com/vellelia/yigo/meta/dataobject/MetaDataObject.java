// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaDataObject {

	private String key;

	private String caption;

	private int secondaryType;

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
}
