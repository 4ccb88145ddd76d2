package com.vellelia.scm.yigo.api.mobile;

/**
 * 移动服务收到的文件：文件名和内容
 */
public class FileData {

	private String fileName;

	private byte[] data;

	/**
	 * Stores the array itself, so later caller changes show through getData.
	 */
	public FileData(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getData() {
		return data;
	}
}
