/*
 * Finds classes in the com.vellelia.scm package with Spring's classpath scanner and caches the
 * subtypes found for each type. It also picks the most derived concrete implementation,
 * instantiates classes through no-argument constructors and wraps Spring's resource pattern
 * resolver. The thread context class loader is used for scanning and loading.
 */
package com.vellelia.scm.eapp.utils.reflect;

import com.vellelia.scm.eapp.exception.CommonException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

/**
 * 类工具：在 com.vellelia.scm 包下查找某类型的具体实现类，实例化类，加载类路径资源。
 * 
 */
public class ClassUtils {

	private static final String BASE_PACKAGE = "com.vellelia.scm";

	/**
	 * 类路径在运行中不变：每个类型只扫描一次
	 */
	private static final Map<Class<?>, Class<?>[]> SUB_TYPES = new ConcurrentHashMap<>();

	/**
	 * 获取某类型的所有实现类
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T>[] getSubTypesOf(Class<T> type) {
		// A clone is returned so callers cannot change the cached array. computeIfAbsent runs the
		// scan at most once per type, and an empty result is cached too.
		return (Class<T>[]) SUB_TYPES.computeIfAbsent(type, ClassUtils::scanSubTypesOf).clone();
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T>[] scanSubTypesOf(Class<T> type) {
		List<Class<?>> result = findClasses(new AssignableTypeFilter(type));
		// AssignableTypeFilter also matches the type itself, so it is taken out.
		result.remove(type);
		// The array is created reflectively because a generic Class<T>[] cannot be created
		// directly.
		return result.toArray((Class<T>[]) Array.newInstance(Class.class, result.size()));
	}

	/**
	 * 扫描 com.vellelia.scm 包下符合过滤条件的类
	 * @param filter
	 * @return
	 */
	public static List<Class<?>> findClasses(TypeFilter filter) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// false turns off the default @Component filters, so only the given filter selects
		// classes.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.setResourceLoader(new DefaultResourceLoader(loader));
		provider.addIncludeFilter(filter);
		List<Class<?>> result = new ArrayList<>();
		for (BeanDefinition definition : provider.findCandidateComponents(BASE_PACKAGE)) {
			result.add(org.springframework.util.ClassUtils.resolveClassName(definition.getBeanClassName(), loader));
		}
		return result;
	}

	/**
	 * 按加载级别获取某类型的一个实现类：在所有具体（非接口、非抽象）的实现类中，取继承层次最深的一个，
	 * 这样继承并覆盖缺省实现的类优先于缺省实现；层次相同时取类名排序最前的一个。没有实现类时返回null
	 * @param type
	 * @return
	 */
	public static <T> Class<T> getSubTypesOfByLoadLevel(Class<T> type) {
		Class<T> result = null;
		int resultLevel = -1;
		for (Class<T> clazz : getSubTypesOf(type)) {
			if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
				continue;
			}
			// Counts superclasses. With DefaultImpl extending Object (level 1) and CustomImpl
			// extending DefaultImpl (level 2), CustomImpl is chosen; implemented interfaces add
			// nothing.
			int level = 0;
			for (Class<?> superClass = clazz.getSuperclass(); superClass != null; superClass = superClass.getSuperclass()) {
				level++;
			}
			// resultLevel starts at -1 and every level is at least 1, so the first concrete class
			// passes the > test and result is set before any name comparison.
			if (level > resultLevel || (level == resultLevel && clazz.getName().compareTo(result.getName()) < 0)) {
				result = clazz;
				resultLevel = level;
			}
		}
		return result;
	}

	/**
	 * 实例化类
	 * @param clazz
	 * @return
	 * @throws CommonException
	 */
	public static <T> T instance(Class<T> clazz) throws CommonException {
		try {
			// Needs an accessible no-argument constructor; a missing one, an inaccessible one or
			// an exception it throws comes back as CommonException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CommonException("类'" + clazz.getName() + "'无法实例化", e);
		}
	}

	/**
	 * 获取类路径资源加载器
	 * @return
	 */
	public static ClassResourceLoader getClassResourceLoader() {
		return new ClassResourceLoader(new PathMatchingResourcePatternResolver(Thread.currentThread().getContextClassLoader()));
	}

	public static class ClassResourceLoader {

		private final PathMatchingResourcePatternResolver resolver;

		ClassResourceLoader(PathMatchingResourcePatternResolver resolver) {
			this.resolver = resolver;
		}

		/**
		 * 获取资源，不存在时返回null
		 */
		public Resource getResource(String location) throws CommonException {
			org.springframework.core.io.Resource resource = resolver.getResource(location);
			// The resolver always returns a handle, so exists() decides the null result.
			return resource.exists() ? new Resource(resource) : null;
		}

		/**
		 * 按Ant风格的路径模式获取资源
		 */
		public Set<Resource> getResources(String locationPattern) throws CommonException {
			Set<Resource> result = new LinkedHashSet<>();
			try {
				// Patterns may use Ant wildcards and the classpath*: prefix; results keep the
				// resolver's order.
				for (org.springframework.core.io.Resource resource : resolver.getResources(locationPattern)) {
					result.add(new Resource(resource));
				}
			} catch (IOException e) {
				// Becomes a CommonException with code GENERAL and the IOException as cause.
				throw CommonException.wrap(e);
			}
			return result;
		}
	}
}
