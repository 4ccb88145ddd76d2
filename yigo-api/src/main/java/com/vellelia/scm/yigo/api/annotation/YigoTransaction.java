/*
 * Marks a method, readable at runtime through reflection, as one that runs in a transaction,
 * optionally a new one.
 */
package com.vellelia.scm.yigo.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface YigoTransaction {
	boolean requireNew() default false;	// 是否为新事务，如果存在事务也新启一个
}
