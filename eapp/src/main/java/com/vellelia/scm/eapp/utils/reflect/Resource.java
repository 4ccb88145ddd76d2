/*
 * Wraps a Spring resource and passes each call through to it, turning its IOException into the
 * project's CommonException. getURL uses CommonRuntimeException instead, so getPath needs no
 * throws clause, and isFile answers false instead of throwing. The constructor is package-private,
 * so only code in this package creates instances.
 */
package com.vellelia.scm.eapp.utils.reflect;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * 类路径资源
 * 
 */
public class Resource {

	private final org.springframework.core.io.Resource resource;

	Resource(org.springframework.core.io.Resource resource) {
		this.resource = resource;
	}

	/**
	 * 是否普通文件（目录不算）
	 */
	public boolean isFile() {
		try {
			// A file-system resource must be a regular file, so a directory gives false. Other
			// resources, such as entries inside a jar, count as files when Spring reports them
			// readable.
			return resource.isFile() ? resource.getFile().isFile() : resource.isReadable();
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream getInputStream() throws CommonException {
		try {
			return resource.getInputStream();
		} catch (IOException e) {
			throw CommonException.wrap(e);
		}
	}

	public URI getURI() throws CommonException {
		try {
			return resource.getURI();
		} catch (IOException e) {
			throw CommonException.wrap(e);
		}
	}

	public URL getURL() {
		try {
			return resource.getURL();
		} catch (IOException e) {
			throw CommonRuntimeException.wrap(e);
		}
	}

	public File getFile() throws CommonException {
		try {
			return resource.getFile();
		} catch (IOException e) {
			throw CommonException.wrap(e);
		}
	}

	/**
	 * 资源的URL路径
	 */
	public String getPath() {
		// Returns the raw path of the URL, not decoded. A failure to resolve the URL surfaces here
		// as CommonRuntimeException.
		return getURL().getPath();
	}

	public String getFileName() {
		// Spring gives null for resource types that have no file name.
		return resource.getFilename();
	}
}
