/*
 * Class loader that serves the exact name "core.properties" as a file URL under the configured
 * directory and hands every other name to the standard parent-first lookup.
 */
package com.vellelia.scm.yigo.boot.mock;

import com.vellelia.scm.eapp.exception.CommonRuntimeException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class MockClassLoader extends ClassLoader{
	
	private String path;
	
	public MockClassLoader(ClassLoader parent, String path) {
		super(parent);
		this.path = path;
	}
	
	@Override
	public URL getResource(String name) {
		if("core.properties".equals(name)){
			// The file need not exist; a URL is returned regardless.
			File coreFile = new File(this.path, name);
			try {
				return coreFile.toURI().toURL();
			} catch (MalformedURLException e) {
				throw CommonRuntimeException.wrap(e);
			}
		}else{
			return super.getResource(name);
		}
	}

}
