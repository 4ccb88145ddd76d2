/*
 * Compresses and decompresses GZIP data in memory and reports I/O failures as CommonException.
 * Decompression copies through StreamUtils.inputStream2Bytes.
 */
package com.vellelia.scm.eapp.utils.auxiliary;

import com.vellelia.scm.eapp.exception.CommonException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩与解压。
 * 
 */
public class CompressUtils {

	/**
	 * GZIP压缩
	 * @param data
	 * @return
	 * @throws CommonException
	 */
	public static byte[] compressGZip(byte[] data) throws CommonException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is closed before the buffer is read, because closing writes the GZIP trailer;
		// reading inside the try block would give truncated data.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			throw new CommonException("GZIP压缩失败:" + e.getMessage(), e);
		}
		return out.toByteArray();
	}

	/**
	 * GZIP解压
	 * @param data 压缩数据
	 * @return
	 * @throws CommonException 数据不是GZIP格式或已损坏
	 */
	public static byte[] decompressGZip(byte[] data) throws CommonException {
		// Empty input also fails, since no header can be read.
		return decompressGZip(new ByteArrayInputStream(data));
	}

	/**
	 * GZIP解压：读完输入流中的压缩数据，输入流不关闭
	 * @param is 压缩数据的输入流
	 * @return
	 * @throws CommonException 数据不是GZIP格式或已损坏
	 */
	public static byte[] decompressGZip(InputStream is) throws CommonException {
		// 关闭GZIP流以释放解压器，但不关闭调用方的输入流
		InputStream unclosable = new FilterInputStream(is) {
			@Override
			public void close() {
			}
		};
		// The GZIPInputStream constructor reads the header, so non-GZIP input fails here as an
		// IOException. Read errors during the copy arrive from StreamUtils already as
		// CommonException and pass through.
		try (GZIPInputStream gzip = new GZIPInputStream(unclosable)) {
			return StreamUtils.inputStream2Bytes(gzip);
		} catch (IOException e) {
			throw new CommonException("GZIP解压失败:" + e.getMessage(), e);
		}
	}
}
