// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.dbmanager;

import java.util.List;

public class ListQueryArguments {

	private final List<Object> values;

	public ListQueryArguments(List<Object> types, List<Object> values) {
		this.values = values;
	}

	public List<Object> getValues() {
		return values;
	}
}
