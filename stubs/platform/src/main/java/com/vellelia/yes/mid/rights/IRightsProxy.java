// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yes.struct.rights.EntryRights;

/**
 * The rights kept for one operator or role.
 */
public interface IRightsProxy {

	EntryRights loadEntryRights(long id) throws Throwable;
}
