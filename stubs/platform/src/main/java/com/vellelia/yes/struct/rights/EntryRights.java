// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.rights;

public class EntryRights {

	private final boolean allRights;

	public EntryRights(boolean allRights) {
		this.allRights = allRights;
	}

	public boolean hasAllRights() {
		return allRights;
	}

	public boolean hasEntryRights(String path) {
		return allRights;
	}
}
