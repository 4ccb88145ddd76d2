/*
 * Lists the service id patterns an interceptor handles. Runtime retention lets the factory read it
 * by reflection.
 */
package com.vellelia.scm.yigo.process.dispatch.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceDispatchInterceptorInfo {
    String[] serviceIds();
}
