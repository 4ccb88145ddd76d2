// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.struct.dict;

public class Item {

	private final Long id;

	public Item(Long id) {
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
}
