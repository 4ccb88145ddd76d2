// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.util;

import com.vellelia.yes.mid.base.SvrInfo;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a properties file from the work directory; null when it is not there.
 */
public class PropertyUtil {

	public static FileInputStream readProperties(String name) throws Throwable {
		File file = new File(SvrInfo.getWorkDir() + name);
		return file.isFile() ? new FileInputStream(file) : null;
	}
}
