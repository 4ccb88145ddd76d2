/*
 * A serializable holder of a response string, plus a flag saying whether that string stands for a
 * file.
 */
package com.vellelia.scm.yigo.api.response;

import java.io.Serializable;

public class ServiceProcessResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isFile;

	private String response;

	/**
	 * Delegates with false, so a response built this way is never marked as a file.
	 */
	public ServiceProcessResponse(String response) {
		this(false, response);
	}

	public ServiceProcessResponse(boolean isFile, String response) {
		this.isFile = isFile;
		this.response = response;
	}

	public boolean isFile() {
		return isFile;
	}

	public String getResponse() {
		return response;
	}
}
