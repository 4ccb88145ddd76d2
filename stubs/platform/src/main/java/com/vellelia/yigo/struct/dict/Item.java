// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.dict;

public class Item {

	private final String itemKey;

	private final Long id;

	public Item(String itemKey, Long id) {
		this.itemKey = itemKey;
		this.id = id;
	}

	public Long getID() {
		return id;
	}

	/**
	 * 0 leaf, 1 group.
	 */
	public int getNodeType() {
		return 0;
	}

	public ItemData toItemData() {
		return new ItemData(itemKey, id);
	}
}
