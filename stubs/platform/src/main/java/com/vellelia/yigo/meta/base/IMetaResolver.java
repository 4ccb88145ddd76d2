// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.base;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public interface IMetaResolver {

	boolean isListAbsolutePath();

	InputStream read(String resource, int type) throws Exception;

	URI getURI(String resource, int type) throws Exception;

	boolean write(String resource, byte[] data) throws Exception;

	String getPath(String resource);

	int listResource(String resource, String flag, List<String> resources, List<String> names, List<Boolean> flags)
			throws Exception;

	char getSeparator();

	/**
	 * A JSON resource read as an object; null when it is not there.
	 */
	default JSONObject readProfile(String resource, int type) throws Exception {
		try (InputStream is = read(resource, type)) {
			if (is == null) {
				return null;
			}
			return new JSONObject(new String(org.springframework.util.StreamUtils.copyToByteArray(is), StandardCharsets.UTF_8));
		}
	}
}
