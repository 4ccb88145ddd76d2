// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.document.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IOFactory {

	private static final Map<String, DocumentIOFactory> FACTORIES = new ConcurrentHashMap<>();

	public static void setDocumentIOFactory(String key, DocumentIOFactory factory) {
		FACTORIES.put(key, factory);
	}
}
