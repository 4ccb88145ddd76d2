/*
 * Buffers everything the servlet chain writes so that a filter can process it afterwards.
 * getOutputStream and getWriter both feed one in-memory buffer, and the writer encodes text as
 * UTF-8. Callers must call flushBuffer before reading baos.
 */
package com.vellelia.scm.yigo.frontend.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class AESHttpServletResponse extends HttpServletResponseWrapper {
	/**
	 * Package-private so that filters in this package can read the collected bytes directly.
	 */
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private PrintWriter pw;
	private ServletOutputStream sos = new AESServletOutputStream(baos);

	public AESHttpServletResponse(HttpServletResponse response) throws IOException {
		super(response);
		pw = new PrintWriter(new OutputStreamWriter(sos, "UTF-8"));
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return sos;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		return pw;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (pw != null) {
			pw.flush();
		}
		if (baos != null) {
			baos.flush();
		}
	}

	@Override
	public void reset() {
		// This clears only the buffered body; the status and headers set on the wrapped response
		// stay as they are.
		baos.reset();
	}
}
