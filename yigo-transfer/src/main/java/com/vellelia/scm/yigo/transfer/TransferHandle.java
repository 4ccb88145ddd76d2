package com.vellelia.scm.yigo.transfer;

/**
 * Upload returns the file key; download and delete need that key together with the file's name.
 */
public interface TransferHandle {
	
	/**
	 * 新增文件上传
	 * @param fileName	文件名
	 * @param fileBytes	文件字节流
	 * @return 文件key
	 * @throws Throwable
	 */
	String uploadFile(String fileName, byte[] fileBytes) throws Throwable;
	
	/**
	 * 文件下载
	 * @param fileKey 文件key
	 * @param fileName 文件名
	 * @return 文件字节流
	 * @throws Throwable
	 */
	byte[] downloadFile(String fileKey, String fileName) throws Throwable;
	
	/**
	 * 文件删除
	 * @param fileKey 文件key
	 * @param fileName 文件名
	 * @throws Throwable
	 */
	void deleteFile(String fileKey, String fileName) throws Throwable;
}
