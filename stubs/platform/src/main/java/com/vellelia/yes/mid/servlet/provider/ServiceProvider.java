// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.servlet.provider;

import java.util.HashMap;
import java.util.Map;

public class ServiceProvider {

	public static Map<String, Object> getServices() {
		return new HashMap<>();
	}
}
