// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.cmd.config;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class VariantTableDataObjectCreator {

	public static MetaDataObject getVariantTableDataObject() {
		return new MetaDataObject("Variant", "Variant");
	}
}
