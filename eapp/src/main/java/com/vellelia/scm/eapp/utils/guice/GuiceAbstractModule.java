/*
 * Base for Guice modules that bind an interface to one implementation class found by a classpath
 * scan.
 */
package com.vellelia.scm.eapp.utils.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;

/**
 * Guice模块基类：提供按类路径上的实现类绑定接口的方法。
 * 
 */
public abstract class GuiceAbstractModule extends AbstractModule {

	/**
	 * 把接口绑定到 com.vellelia.scm 包下它的实现类（单例）。实现类按 ClassUtils.getSubTypesOfByLoadLevel 选取：
	 * 有多个时取继承层次最深的一个。没有实现类时不绑定，GuiceUtils.getInstance 对该接口返回null
	 * @param iface 接口
	 */
	protected <T> void bindClass(Class<T> iface) {
		Class<T> implClass = ClassUtils.getSubTypesOfByLoadLevel(iface);
		if (implClass != null) {
			// Must be called from configure(), since AbstractModule only allows bind there. Each
			// bound interface gets one shared instance.
			bind(iface).to(implClass).in(Scopes.SINGLETON);
		}
	}
}
