package com.vellelia.scm.yigo.api.attachment;

/**
 * Implementations reject an attachment by throwing; returning normally accepts it.
 */
public interface AttachmentCheckHandler {

	/**
	 * 检查附件
	 * 
	 * @param attachmentName 附件名
	 * @param attachmentData 附件内容
	 */
	public void check(String attachmentName, byte[] attachmentData) throws Throwable;
}
