// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.util;

import com.vellelia.yigo.tools.ve.VE;
public class ReflectHelper {

	public static Object newInstanceByClassLoader(ClassLoader classLoader, String className) throws Throwable {
		return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
	}

	public static Object newInstance(VE arg0, String arg1) {
		return null;
	}
}
