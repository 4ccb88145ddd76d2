// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.tools.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.document.Document;

public class DocumentUtil {

	public static Document newDocument(MetaDataObject metaDataObject) {
		return new Document(metaDataObject, -1);
	}
}
