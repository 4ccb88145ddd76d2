/*
 * ServletContext implementation in which only getRealPath("/") works, and every other method
 * throws CommonRuntimeException. getRealPath("/") creates a "web" directory under the temp path
 * given to the constructor, keeps its canonical path in appPath, and returns that same string on
 * later calls. Callers may therefore ask only for the root real path; any other path, null
 * included, throws. No attributes, parameters, registrations or resources are held, so no state is
 * shared apart from appPath.
 */
package com.vellelia.scm.yigo.boot.mock;

import com.vellelia.scm.eapp.exception.CommonRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

public class MockServletContext implements ServletContext{
	
	/**
	 * Base directory for the "web" folder; not checked here, and a null value makes new File(null,
	 * "web") resolve "web" against the working directory.
	 */
	private String tmpPath;
	/**
	 * Canonical path of tmpPath/web; null until the first successful getRealPath("/") call, and
	 * unchanged after that.
	 */
	private String appPath;
	
	public MockServletContext(String tmpPath){
		this.tmpPath = tmpPath;
	}

	@Override
	public String getRealPath(String path) {
		// The first call with "/" sets appPath; later calls with "/" return it.
		if("/".equals(path) && null != this.appPath){
			return this.appPath;
		}
		if("/".equals(path) && null == this.appPath){
			// Example: tmpPath "/tmp/yigo-1/../yigo-2" with no symbolic links yields
			// "/tmp/yigo-2/web" once canonicalized below.
			File tmpPathFile = new File(this.tmpPath, "web");
			// mkdirs also creates missing parents; its boolean result is ignored, so an existing
			// directory is reused as is.
			tmpPathFile.mkdirs();
			try {
				this.appPath = tmpPathFile.getCanonicalPath();
			} catch (IOException e) {
				// An I/O error here leaves appPath null, so the next "/" call runs the whole
				// creation again.
				throw CommonRuntimeException.wrap(e);
			}
			return this.appPath;
		}else{
			// Reached for every argument other than "/", including null since "/".equals(null) is
			// false; subpaths such as "/WEB-INF" are not mapped.
			throw new CommonRuntimeException("不支持");
		}
	}

	@Override
	public String getContextPath() {
		// Throws, so a caller that builds URLs from the context path fails here instead of
		// receiving a value.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletContext getContext(String uripath) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public int getMajorVersion() {
		// The version queries here and below throw as well, so callers cannot branch on the
		// servlet API level with this context.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public int getMinorVersion() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public int getEffectiveMajorVersion() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public int getEffectiveMinorVersion() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getMimeType(String file) {
		// There is no MIME lookup table; callers get an exception, not null.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Set<String> getResourcePaths(String path) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public URL getResource(String path) throws MalformedURLException {
		// Resource access through the context throws; the only file-system view it offers is
		// getRealPath("/").
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public InputStream getResourceAsStream(String path) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public RequestDispatcher getNamedDispatcher(String name) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Servlet getServlet(String name) throws ServletException {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Enumeration<Servlet> getServlets() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Enumeration<String> getServletNames() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void log(String msg) {
		// All three log overloads throw, so a caller that logs through the context aborts at that
		// point.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void log(Exception exception, String msg) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void log(String message, Throwable throwable) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getServerInfo() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getInitParameter(String name) {
		// Init parameters are neither stored nor readable; the setter below also throws instead of
		// returning false.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public boolean setInitParameter(String name, String value) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Object getAttribute(String name) {
		// No attribute map exists: get, list, set and remove all throw, so attributes cannot be
		// shared through this context.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void setAttribute(String name, Object object) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void removeAttribute(String name) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getServletContextName() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, String className) {
		// Every dynamic registration method, for servlets, JSP files, filters and listeners,
		// throws, so nothing can be added at runtime.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletRegistration.Dynamic addJspFile(String jspName, String jspFile) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public <T extends Servlet> T createServlet(Class<T> clazz) throws ServletException {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ServletRegistration getServletRegistration(String servletName) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Map<String, ? extends ServletRegistration> getServletRegistrations() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, String className) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public <T extends Filter> T createFilter(Class<T> clazz) throws ServletException {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public FilterRegistration getFilterRegistration(String filterName) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public SessionCookieConfig getSessionCookieConfig() {
		// Session cookie settings, tracking modes and the timeout are all unavailable and throw.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void addListener(String className) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public <T extends EventListener> void addListener(T t) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void addListener(Class<? extends EventListener> listenerClass) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public <T extends EventListener> T createListener(Class<T> clazz) throws ServletException {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public JspConfigDescriptor getJspConfigDescriptor() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public ClassLoader getClassLoader() {
		// Throws, so callers cannot obtain a class loader from this context.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void declareRoles(String... roleNames) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getVirtualServerName() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public int getSessionTimeout() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void setSessionTimeout(int sessionTimeout) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getRequestCharacterEncoding() {
		// Request and response encoding getters and setters throw; no default charset is reported.
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void setRequestCharacterEncoding(String encoding) {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public String getResponseCharacterEncoding() {
		throw new CommonRuntimeException("不支持");
	}

	@Override
	public void setResponseCharacterEncoding(String encoding) {
		throw new CommonRuntimeException("不支持");
	}

}
