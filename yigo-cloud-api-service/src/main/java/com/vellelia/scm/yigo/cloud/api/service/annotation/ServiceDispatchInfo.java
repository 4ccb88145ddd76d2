/*
 * Marks a class or interface with a list of service IDs, retained at runtime so reflection can
 * read them.
 */
package com.vellelia.scm.yigo.cloud.api.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标识分发实现类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceDispatchInfo {
	// No default is given, so each use must set it; one class can list several IDs.
	public String[] serviceIds();
}
