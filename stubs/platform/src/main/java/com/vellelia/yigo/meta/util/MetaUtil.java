// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.util;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;

public class MetaUtil {

	public static MetaDataObject getDataObject(IMetaFactory metaFactory, MetaForm metaForm) {
		return metaForm.getDataSource().getDataObject();
	}
}
