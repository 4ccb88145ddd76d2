/*
 * Runtime-retained annotation for classes, interfaces or enums that records one required service
 * id, with no default value.
 */
package com.vellelia.scm.yigo.api.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务过滤器
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceFilterInfo {
    
    String serviceId();
    
}
