// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

public class FileResourceResolver {

	private final String path;

	public FileResourceResolver(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
