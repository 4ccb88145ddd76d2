// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.util;

import com.vellelia.yigo.meta.form.component.control.properties.MetaDictProperties;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;

public class MetaUtil {

	public static MetaDataObject getDataObject(IMetaFactory metaFactory, MetaForm metaForm) {
		return metaForm.getDataSource().getDataObject();
	}

	/**
	 * Fields carry no properties of their own here: every dictionary field is single-select.
	 */
	public static MetaDictProperties getDictProperties(IMetaFactory metaFactory, String formKey, String fieldKey) {
		return new MetaDictProperties();
	}

	/**
	 * The solution's string of the group and key, else the default.
	 */
	public static String getString(IMetaFactory metaFactory, String locale, String project, String group, String key,
			String defaultValue) {
		String value = metaFactory.getSolution().getStrings().getString(null, group, key);
		return value != null ? value : defaultValue;
	}

	/**
	 * The solution's string of group DataObject and the data object's key, else the default.
	 */
	public static String getDataObjectString(IMetaFactory metaFactory, String locale, String dataObjectKey, String defaultValue) {
		return getString(metaFactory, locale, null, "DataObject", dataObjectKey, defaultValue);
	}

	/**
	 * A form's string: the solution's string of the group and key (forms keep no strings of their
	 * own here), else the default.
	 */
	public static String getFormLocaleString(IMetaFactory metaFactory, String locale, String formKey, String group, String key,
			String defaultValue) {
		return getString(metaFactory, locale, null, group, key, defaultValue);
	}
}
