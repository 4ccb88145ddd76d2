// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.dict;

public class ItemData {

	private final String itemKey;

	private final Long oid;

	public ItemData(String itemKey, Long oid) {
		this.itemKey = itemKey;
		this.oid = oid;
	}

	public String getItemKey() {
		return itemKey;
	}

	public Long getOID() {
		return oid;
	}
}
