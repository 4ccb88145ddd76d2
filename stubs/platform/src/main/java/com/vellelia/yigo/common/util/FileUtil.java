// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.common.util;

import java.io.File;
import java.nio.file.Files;

public class FileUtil {

	public static String getSuffixName(String path) {
		int index = path.lastIndexOf('.');
		return index < 0 ? "" : path.substring(index + 1);
	}

	/**
	 * Drops trailing slashes.
	 */
	public static String removeSlant(String path) {
		String result = path;
		while (result.length() > 1 && (result.endsWith("/") || result.endsWith("\\"))) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static byte[] File2byte(File file) throws Throwable {
		return Files.readAllBytes(file.toPath());
	}
}
