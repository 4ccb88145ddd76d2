/*
 * A servlet output stream that sends every byte into an in-memory buffer owned by the caller. The
 * caller can then transform the whole body before it goes out.
 */
package com.vellelia.scm.yigo.frontend.filter;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 把响应内容写入内存，待加密后再输出
 */
public class AESServletOutputStream extends ServletOutputStream {

	private final ByteArrayOutputStream baos;

	public AESServletOutputStream(ByteArrayOutputStream baos) {
		this.baos = baos;
	}

	@Override
	public void write(int b) {
		baos.write(b);
	}

	@Override
	public boolean isReady() {
		// Writes to memory never block, so the stream always reports that it is ready.
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
	}
}
