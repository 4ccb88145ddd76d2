// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaOIDFilter;

public class MetaDataSource {

	private final MetaDataObject dataObject;

	public MetaDataSource(MetaDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public String getRefObjectKey() {
		return null;
	}

	public MetaDataObject getDataObject() {
		return dataObject;
	}

	public MetaOIDFilter getOIDFilter() {
		return null;
	}
}
