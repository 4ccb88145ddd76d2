// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.DictRights;
import com.vellelia.yes.struct.rights.EntryRights;

public interface IRightsProvider {

	DictRights getDictRights(String itemKey) throws Throwable;

	EntryRights getEntryRights() throws Throwable;
}
