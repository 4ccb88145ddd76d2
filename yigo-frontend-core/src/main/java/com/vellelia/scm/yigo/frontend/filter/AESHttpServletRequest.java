/*
 * Wraps a servlet request with its own mutable copy of the parameter map. Code that holds the
 * wrapper can add or replace parameters, and every parameter getter here reads that copy instead
 * of the wrapped request.
 */
package com.vellelia.scm.yigo.frontend.filter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 参数可修改的请求：解密后的参数写入参数表
 */
public class AESHttpServletRequest extends HttpServletRequestWrapper {

	private final Map<String, String[]> parameterMap;

	public AESHttpServletRequest(HttpServletRequest request) {
		super(request);
		// The servlet API hands back an immutable map, so the parameters are copied into an
		// insertion-ordered map that can take writes.
		this.parameterMap = new LinkedHashMap<>(request.getParameterMap());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Returns the live map, so a put made by a caller changes what later getParameter calls
		// return.
		return parameterMap;
	}

	@Override
	public String getParameter(String name) {
		String[] values = parameterMap.get(name);
		// A missing entry and an empty value array both give null.
		return values != null && values.length > 0 ? values[0] : null;
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameterMap.get(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameterMap.keySet());
	}
}
