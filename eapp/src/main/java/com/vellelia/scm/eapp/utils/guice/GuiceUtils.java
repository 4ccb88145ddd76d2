/*
 * Lazily builds a single Guice Injector from the scanned @GuiceModule classes and serves instances
 * from it. getInjector creates it on first use with double-checked locking, and getInstance
 * consults only bindings that already exist.
 */
package com.vellelia.scm.eapp.utils.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.eapp.utils.guice.annotation.GuiceModule;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Guice工具：第一次使用时，由 com.vellelia.scm 包下所有带 @GuiceModule 注解的模块创建唯一的 Injector。
 * 
 */
public class GuiceUtils {

	/**
	 * Volatile, so a thread that skips the lock still sees a fully built injector.
	 */
	private static volatile Injector injector;

	/**
	 * 获取某类型的实例，该类型没有绑定时返回null；创建 Injector 失败时抛出 CommonRuntimeException（下次调用重新创建）
	 * @param type
	 * @return
	 */
	public static <T> T getInstance(Class<T> type) {
		Injector current = getInjector();
		// getExistingBinding creates no just-in-time binding, so an unbound type yields null
		// instead of being built by Guice.
		if (current.getExistingBinding(Key.get(type)) == null) {
			return null;
		}
		return current.getInstance(type);
	}

	private static Injector getInjector() {
		Injector current = injector;
		if (current == null) {
			synchronized (GuiceUtils.class) {
				current = injector;
				if (current == null) {
					// If creation throws, injector stays null and the next call tries again.
					current = createInjector();
					injector = current;
				}
			}
		}
		return current;
	}

	private static Injector createInjector() {
		List<Module> modules = new ArrayList<>();
		try {
			for (Class<?> clazz : ClassUtils.findClasses(new AnnotationTypeFilter(GuiceModule.class))) {
				if (!Module.class.isAssignableFrom(clazz)) {
					// Caught below and rethrown as CommonRuntimeException with the same message.
					throw new CommonException("类'" + clazz.getName() + "'带有@GuiceModule注解，但不是Guice模块");
				}
				modules.add((Module) ClassUtils.instance(clazz));
			}
			return Guice.createInjector(modules);
		} catch (CommonException e) {
			throw new CommonRuntimeException(e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new CommonRuntimeException("创建Guice注入器失败:" + e.getMessage(), e);
		}
	}
}
