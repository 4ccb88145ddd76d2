// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.form;

import com.vellelia.yigo.meta.intf.IMetaProject;

/**
 * A form of the solution; the form is always loaded here.
 */
public class MetaFormProfile {

	private final MetaForm form;

	public MetaFormProfile(MetaForm form) {
		this.form = form;
	}

	public String getKey() {
		return form.getKey();
	}

	public String getCaption() {
		return form.getCaption();
	}

	public IMetaProject getProject() {
		return form.getProject();
	}

	public MetaForm getForm() {
		return form;
	}
}
