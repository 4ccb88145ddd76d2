// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.connection.dbmanager;

import java.util.Arrays;

public class NormalQueryArguments extends ListQueryArguments {

	public NormalQueryArguments(Object[] values) {
		super(null, Arrays.asList(values));
	}
}
