/*
 * Carries one partial download of an attachment: its name, the length and range values, and the
 * bytes, all set by the caller.
 */
package com.vellelia.scm.yigo.service.provider;

/**
 * 按范围下载的附件内容
 */
public class RangeFileData {

	private String fileName;

	/**
	 * Stored exactly as given, and nothing here checks it against the length of data.
	 */
	private long contentLength;

	private String contentRange;

	private byte[] data;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentRange() {
		return contentRange;
	}

	public void setContentRange(String contentRange) {
		this.contentRange = contentRange;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		// The array is kept by reference and is not copied.
		this.data = data;
	}
}
