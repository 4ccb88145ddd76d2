/*
 * Holds one file's name, bytes, image flag, check code and size; every field is set only in a
 * constructor and read back through getters.
 */
package com.vellelia.scm.yigo.transfer;

/**
 * 文件基本信息：文件名、文件字节流、是否图片、校验码
 * 
 *
 */
public class FileInfo {
	
	private String fileName;
	
	private byte[] fileBytes;
	
	private boolean isImage = false;
	
	private String checkCode;
	
	/**
	 * Size is stored as given by the five-argument constructor and is never checked against the
	 * length of the bytes.
	 */
	private int size;
	
	/**
	 * 非图片文件，大小取字节流长度
	 * 
	 * @param fileName
	 * @param fileBytes
	 */
	public FileInfo(String fileName, byte[] fileBytes) {
		// Example: 10 bytes give size 10, and null bytes give size 0, avoiding a
		// NullPointerException; the image flag is false and the check code is null.
		this(fileName, fileBytes, false, null, fileBytes!=null ? fileBytes.length : 0);
	}
	
	public FileInfo(String fileName, byte[] fileBytes,
			boolean isImage, String checkCode, int size) {
		super();
		this.fileName = fileName;
		this.fileBytes = fileBytes;
		this.isImage = isImage;
		this.checkCode = checkCode;
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the stored array itself, so a caller's writes to it change this object's bytes.
	 */
	public byte[] getFileBytes() {
		return fileBytes;
	}

	public boolean isImage() {
		return isImage;
	}
	
	public String getCheckCode() {
		return checkCode;
	}
	
	public int getSize() {
		return size;
	}
}
