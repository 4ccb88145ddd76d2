package com.gitlab.summercattle.commons.aop.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 上下文的静态入口（stand-in：外部库 summercattle commons 的替代实现）
 */
public class SpringContext implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return getBean(clazz, true);
	}

	/**
	 * required 为 false 时，找不到 Bean 返回 null
	 */
	public static <T> T getBean(Class<T> clazz, boolean required) {
		if (required) {
			return context.getBean(clazz);
		}
		return context.getBeanProvider(clazz).getIfAvailable();
	}

	public static String getApplicationName() {
		return context.getEnvironment().getProperty("spring.application.name");
	}
}
