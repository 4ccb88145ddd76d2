package com.gitlab.summercattle.commons.utils.reflect;

import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * 资源（stand-in：外部库 summercattle commons 的替代实现），包装 Spring 的 Resource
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
			return resource.isFile() ? resource.getFile().isFile() : resource.isReadable();
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream getInputStream() throws CommonException {
		try {
			return resource.getInputStream();
		} catch (IOException e) {
			throw new CommonException(e.getMessage(), e);
		}
	}

	public URI getURI() throws CommonException {
		try {
			return resource.getURI();
		} catch (IOException e) {
			throw new CommonException(e.getMessage(), e);
		}
	}

	public URL getURL() {
		try {
			return resource.getURL();
		} catch (IOException e) {
			throw new CommonRuntimeException(e.getMessage(), e);
		}
	}

	public File getFile() throws CommonException {
		try {
			return resource.getFile();
		} catch (IOException e) {
			throw new CommonException(e.getMessage(), e);
		}
	}

	public String getFileName() {
		return resource.getFilename();
	}
}
