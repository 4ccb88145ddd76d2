// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.document;

import com.vellelia.yigo.parser.IFunctionProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentFunctionMap {

	private static final DocumentFunctionMap DATA_TABLE_INSTANCE = new DocumentFunctionMap();

	private final List<IFunctionProvider> providers = new CopyOnWriteArrayList<>();

	public static DocumentFunctionMap getDataTableInstance() {
		return DATA_TABLE_INSTANCE;
	}

	public void regFunctionProvider(IFunctionProvider provider) {
		providers.add(provider);
	}
}
