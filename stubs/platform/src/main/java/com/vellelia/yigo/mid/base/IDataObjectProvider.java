// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;

public interface IDataObjectProvider {

	MetaDataObject create(DefaultContext context) throws Throwable;
}
