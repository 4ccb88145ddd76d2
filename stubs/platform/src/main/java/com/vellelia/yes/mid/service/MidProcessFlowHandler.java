// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the pre/post process factories per command; a factory may be given as a class name.
 */
public class MidProcessFlowHandler {

	private static final Map<String, List<Object>> FACTORIES = new ConcurrentHashMap<>();

	public static void addProcessFactory(String cmd, String phase, Object factory) {
		FACTORIES.computeIfAbsent(cmd + "/" + phase, k -> new ArrayList<>()).add(factory);
	}
}
