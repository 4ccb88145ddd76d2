// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

public interface IRightsProvider {

	DictRights getDictRights(String itemKey) throws Throwable;
}
