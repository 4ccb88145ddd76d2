// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.rights;

public class DictRights {

	private final boolean allRights;

	public DictRights(boolean allRights) {
		this.allRights = allRights;
	}

	public boolean hasAllRights() {
		return allRights;
	}

	public boolean hasRights(long oid) {
		return allRights;
	}
}
