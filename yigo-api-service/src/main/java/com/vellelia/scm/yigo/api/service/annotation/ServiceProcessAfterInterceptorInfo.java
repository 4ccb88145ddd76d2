/*
 * Runtime-retained type annotation holding an array of service ids, so one annotated class can be
 * tied to several services.
 */
package com.vellelia.scm.yigo.api.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceProcessAfterInterceptorInfo {

	String[] serviceIds();
}
