// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.bpm.total;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.factory.IMetaFactory;

public class BPMDataObjectCreater {

	public static MetaDataObject getBPMDataObject(IMetaFactory metaFactory) {
		return new MetaDataObject("BPM", "BPM");
	}

	public static MetaDataObject getWorkitemDataObject() {
		return new MetaDataObject("Workitem", "Workitem");
	}
}
