/*
 * Copies an InputStream fully into a byte array, reading 8192-byte chunks until end of stream.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

import com.vellelia.scm.eapp.exception.CommonException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具。
 * 
 */
public class StreamUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * 读出输入流的全部内容，输入流不关闭
	 * @param is
	 * @return
	 * @throws CommonException
	 */
	public static byte[] inputStream2Bytes(InputStream is) throws CommonException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int len;
			// read may fill less than the buffer, so only len bytes are written. An empty stream
			// yields an empty array.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// The stream stays open for the caller even on failure.
			throw new CommonException("读取输入流失败:" + e.getMessage(), e);
		}
		return out.toByteArray();
	}
}
