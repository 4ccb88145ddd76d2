package com.gitlab.summercattle.commons.aop.utils;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * 类扫描与实例化（stand-in：外部库 summercattle commons 的替代实现）。
 * 在 com.vellelia.scm 包下查找某类型的具体实现类。
 */
public class ClassUtils {

	private static final String BASE_PACKAGE = "com.vellelia.scm";

	private static final Map<Class<?>, Set<Class<?>>> SUB_TYPES = new ConcurrentHashMap<>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> Set<Class<? extends T>> getSubTypesOf(Class<T> type) {
		return (Set) SUB_TYPES.computeIfAbsent(type, ClassUtils::scan);
	}

	private static Set<Class<?>> scan(Class<?> type) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.setResourceLoader(new org.springframework.core.io.DefaultResourceLoader(loader));
		provider.addIncludeFilter(new AssignableTypeFilter(type));
		Set<Class<?>> result = new LinkedHashSet<>();
		for (BeanDefinition definition : provider.findCandidateComponents(BASE_PACKAGE)) {
			Class<?> clazz = org.springframework.util.ClassUtils.resolveClassName(definition.getBeanClassName(), loader);
			if (clazz != type) {
				result.add(clazz);
			}
		}
		return Collections.unmodifiableSet(result);
	}

	public static <T> T instance(Class<T> clazz) throws CommonException {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CommonException("类'" + clazz.getName() + "'无法实例化", e);
		}
	}
}
