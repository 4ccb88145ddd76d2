// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

public class MetaColumn {

	private String key;

	private String caption;

	private int dataType;

	private String bindingDBColumnName;

	public MetaColumn(String key, String caption, int dataType, String bindingDBColumnName) {
		this.key = key;
		this.caption = caption;
		this.dataType = dataType;
		this.bindingDBColumnName = bindingDBColumnName;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public int getDataType() {
		return dataType;
	}

	public String getBindingDBColumnName() {
		return bindingDBColumnName;
	}

	public String getDBColumnName() {
		return bindingDBColumnName;
	}

	public boolean isHidden() {
		return false;
	}

	public int getSort() {
		return 0;
	}

	public boolean isNeedRights() {
		return false;
	}

	public String getItemKey() {
		return null;
	}
}
