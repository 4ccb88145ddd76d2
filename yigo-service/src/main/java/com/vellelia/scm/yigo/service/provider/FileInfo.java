/*
 * A mutable pair holding an attachment's byte size and its MD5 text, both set through setters.
 * size reads 0 until it is set.
 */
package com.vellelia.scm.yigo.service.provider;

/**
 * 附件信息：大小和MD5
 */
public class FileInfo {

	private long size;

	private String md5;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
