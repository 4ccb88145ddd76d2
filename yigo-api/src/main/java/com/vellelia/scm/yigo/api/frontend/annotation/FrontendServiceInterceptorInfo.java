package com.vellelia.scm.yigo.api.frontend.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 前端服务拦截器所拦截的服务（service/cmd，可用通配符）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FrontendServiceInterceptorInfo {

	/**
	 * serviceIds has no default and must be set; ignoreServiceIds defaults to an empty array.
	 */
	String[] serviceIds();

	String[] ignoreServiceIds() default {};
}
