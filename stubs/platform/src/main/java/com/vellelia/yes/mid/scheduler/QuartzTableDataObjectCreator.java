// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.scheduler;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class QuartzTableDataObjectCreator {

	public static MetaDataObject getQuartzTableDataObject() {
		return new MetaDataObject("Quartz", "Quartz");
	}
}
