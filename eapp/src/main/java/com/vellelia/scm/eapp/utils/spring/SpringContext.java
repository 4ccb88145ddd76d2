/*
 * Keeps the ApplicationContext handed over by the container in a static field, so static methods
 * can look up beans, the application name and the servlet context path. Until
 * setApplicationContext has run, each lookup returns null or an empty path instead of failing. The
 * servlet API is reached only through a nested class, which is loaded only when that API is on the
 * classpath.
 */
package com.vellelia.scm.eapp.utils.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Spring 上下文的静态入口：供非 Spring 管理的类获取 Bean、应用名称和上下文路径。
 * 由自动配置注册为 Bean，容器启动时记录当前的 ApplicationContext；记录之前各方法按“没有”处理。
 * 
 */
public class SpringContext implements ApplicationContextAware {

	/**
	 * Checked once, when the class loads, against the class loader of this class.
	 */
	private static final boolean SERVLET_PRESENT = ClassUtils.isPresent("javax.servlet.ServletContext",
			SpringContext.class.getClassLoader());

	/**
	 * volatile, so a context set on the container's startup thread is visible to other threads
	 * reading it.
	 */
	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Each call replaces the stored value, so the last context that initializes this bean is
		// the one used.
		context = applicationContext;
	}

	/**
	 * 获取某类型的Bean，不存在时返回null；存在多个且无主Bean时抛出NoUniqueBeanDefinitionException
	 * @param clazz
	 * @return
	 */
	public static <T> T getBean(Class<T> clazz) {
		// Copied into a local variable, so the null check and the lookup use the same context.
		ApplicationContext ctx = context;
		if (ctx == null) {
			return null;
		}
		return ctx.getBeanProvider(clazz).getIfAvailable();
	}

	/**
	 * 获取Servlet上下文路径，根路径或非Servlet应用时为空串
	 * @return
	 */
	public static String getContextPath() {
		ApplicationContext ctx = context;
		if (ctx == null) {
			return "";
		}
		String contextPath = null;
		// SERVLET_PRESENT is tested first, so ServletContextPath is never loaded when the servlet
		// API is missing.
		if (SERVLET_PRESENT && ctx instanceof WebApplicationContext) {
			contextPath = ServletContextPath.get((WebApplicationContext) ctx);
		}
		if (contextPath == null) {
			// Falls back to the configured property when there is no servlet context, or when it
			// gave null.
			contextPath = ctx.getEnvironment().getProperty("server.servlet.context-path");
		}
		// "/" and a missing value both become "", while "/scm" is returned as it is. Callers can
		// therefore prefix the result to a path directly.
		if (contextPath == null || "/".equals(contextPath)) {
			return "";
		}
		return contextPath;
	}

	/**
	 * 获取应用名称（spring.application.name），未设置时返回null
	 * @return
	 */
	public static String getApplicationName() {
		ApplicationContext ctx = context;
		if (ctx == null) {
			return null;
		}
		return ctx.getEnvironment().getProperty("spring.application.name");
	}

	/**
	 * 单独的类，使没有Servlet API的应用不加载javax.servlet中的类
	 */
	private static class ServletContextPath {

		static String get(WebApplicationContext ctx) {
			javax.servlet.ServletContext servletContext = ctx.getServletContext();
			// A web context whose servlet context is not yet set gives null here, which lets
			// getContextPath fall back to the property.
			return servletContext == null ? null : servletContext.getContextPath();
		}
	}
}
