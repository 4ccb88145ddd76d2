/*
 * Runtime-retained class annotation read by the factory: a command must match one serviceIds entry
 * and no ignoreServiceIds entry.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务拦截器注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceInterceptorInfo {

	String[] serviceIds();

	String[] ignoreServiceIds() default {};
}
