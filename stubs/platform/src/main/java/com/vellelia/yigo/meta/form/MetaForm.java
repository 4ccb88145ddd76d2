// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.intf.IMetaProject;

public class MetaForm {

	private final String key;

	private final String caption;

	private final int formType;

	private final IMetaProject project;

	private final MetaDataSource dataSource;

	public MetaForm(String key, String caption, int formType, IMetaProject project, MetaDataObject dataObject) {
		this.key = key;
		this.caption = caption;
		this.formType = formType;
		this.project = project;
		this.dataSource = new MetaDataSource(dataObject);
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}

	public int getFormType() {
		return formType;
	}

	public IMetaProject getProject() {
		return project;
	}

	public MetaDataSource getDataSource() {
		return dataSource;
	}
}
