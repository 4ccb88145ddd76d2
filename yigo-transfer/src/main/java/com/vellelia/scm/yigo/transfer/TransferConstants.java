/*
 * Defines one shared key name for transferred files.
 */
package com.vellelia.scm.yigo.transfer;

public class TransferConstants {
	/**
	 * 传输文件的键名
	 */
	public static final String TRANSFER_FILES = "transferFiles";
}
