// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.util;

import com.vellelia.yigo.meta.factory.IMetaFactory;

public class MD5Generator {

	public static void generateServerConfigMD5(String solutionPath, IMetaFactory metaFactory) {
	}
}
