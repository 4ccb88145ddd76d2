package com.gitlab.summercattle.commons.utils.auxiliary;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具（stand-in：外部库 summercattle commons 的替代实现）
 */
public class StreamUtils {

	public static byte[] inputStream2Bytes(InputStream in) throws IOException {
		return org.springframework.util.StreamUtils.copyToByteArray(in);
	}
}
