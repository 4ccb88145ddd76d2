package com.gitlab.summercattle.commons.utils.auxiliary;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.util.StreamUtils;

/**
 * 压缩与解压（stand-in：外部库 summercattle commons 的替代实现），支持类型 "gz"
 */
public class CompressUtils {

	public static byte[] compress(String type, byte[] data) throws CommonException {
		checkType(type);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			throw new CommonException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	public static byte[] decompress(String type, byte[] data) throws CommonException {
		return decompress(type, new ByteArrayInputStream(data));
	}

	public static byte[] decompress(String type, InputStream in) throws CommonException {
		checkType(type);
		try (GZIPInputStream gzip = new GZIPInputStream(in)) {
			return StreamUtils.copyToByteArray(gzip);
		} catch (IOException e) {
			throw new CommonException(e.getMessage(), e);
		}
	}

	private static void checkType(String type) throws CommonException {
		if (!"gz".equalsIgnoreCase(type)) {
			throw new CommonException("压缩类型'" + type + "'不支持");
		}
	}
}
