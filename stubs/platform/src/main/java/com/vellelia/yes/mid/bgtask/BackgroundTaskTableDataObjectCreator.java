// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.bgtask;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class BackgroundTaskTableDataObjectCreator {

	public static MetaDataObject getBackgroundTaskTableDataObject() {
		return new MetaDataObject("BackgroundTask", "BackgroundTask");
	}
}
