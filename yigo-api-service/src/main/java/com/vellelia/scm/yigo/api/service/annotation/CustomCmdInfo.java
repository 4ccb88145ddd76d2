/*
 * Type-level annotation kept at runtime, so reflection can read the single service id attached to
 * a class.
 */
package com.vellelia.scm.yigo.api.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomCmdInfo {
    
    String serviceId();
    
}
