// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.dataobject;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class SystemTableDataObjectCreater {

	public static MetaDataObject getSystemTableDataObject() {
		return new MetaDataObject("SystemTable", "SystemTable");
	}
}
