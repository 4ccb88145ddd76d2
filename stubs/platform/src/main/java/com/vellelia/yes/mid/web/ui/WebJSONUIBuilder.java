// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.web.ui;

import com.vellelia.yes.mid.base.MidVEHost;
import com.vellelia.yigo.meta.form.MetaForm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An empty form for the client: {key, caption, formType, parameters: {items: []}}.
 */
public class WebJSONUIBuilder {

	private MidVEHost veHost;

	private MetaForm metaForm;

	public void setVEHost(MidVEHost veHost) {
		this.veHost = veHost;
	}

	public void setMetaForm(MetaForm metaForm) {
		this.metaForm = metaForm;
	}

	public JSONObject newEmpty() {
		JSONObject form = new JSONObject();
		form.put("key", metaForm.getKey());
		form.put("caption", metaForm.getCaption());
		form.put("formType", metaForm.getFormType());
		form.put("parameters", new JSONObject().put("items", new JSONArray()));
		return form;
	}
}
