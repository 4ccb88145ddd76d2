// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.rights;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * All items, or only the items whose OIDs are listed.
 */
public class DictRights {

	private final boolean allRights;

	private final Set<Long> oids = new HashSet<>();

	public DictRights(boolean allRights) {
		this.allRights = allRights;
	}

	public DictRights(Collection<?> oids) {
		this.allRights = false;
		oids.forEach(oid -> this.oids.add(((Number) oid).longValue()));
	}

	public boolean hasAllRights() {
		return allRights;
	}

	public boolean hasRights(long oid) {
		return allRights || oids.contains(oid);
	}
}
