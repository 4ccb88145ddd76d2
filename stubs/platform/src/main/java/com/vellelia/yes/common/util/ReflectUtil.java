// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.util;

public class ReflectUtil {

	public static Object newInstance(String className) throws Throwable {
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor()
				.newInstance();
	}
}
