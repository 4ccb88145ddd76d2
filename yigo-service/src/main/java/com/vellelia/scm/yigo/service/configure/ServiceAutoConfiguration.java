/*
 * Registers the service-processing beans: component scanning picks up the classes in the package
 * of the three listed implementations, and one bean method builds the provider of after-process
 * interceptors from the subtypes of ServiceProcessAfterInterceptor that ClassUtils.getSubTypesOf
 * reports.
 */
package com.vellelia.scm.yigo.service.configure;

import com.vellelia.scm.yigo.api.service.annotation.ServiceProcessAfterInterceptorInfo;
import com.vellelia.scm.yigo.api.service.interceptor.ServiceProcessAfterInterceptor;
import com.vellelia.scm.yigo.service.impl.MobileServiceProcessImpl;
import com.vellelia.scm.yigo.service.impl.OtherMobileServiceProcessImpl;
import com.vellelia.scm.yigo.service.impl.ServiceProcessImpl;
import com.vellelia.scm.yigo.service.interceptor.ProcessAfterInterceptorProvider;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;

import java.util.stream.Collectors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods false the bean methods are not intercepted, so a direct call to
 * processAfterInterceptorProvider() builds a fresh provider instead of returning the container's
 * singleton.
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { ServiceProcessImpl.class, MobileServiceProcessImpl.class, OtherMobileServiceProcessImpl.class })
public class ServiceAutoConfiguration {

    @Bean
    public ProcessAfterInterceptorProvider processAfterInterceptorProvider() {
        // Only subtypes carrying @ServiceProcessAfterInterceptorInfo are kept; unannotated
        // subtypes are dropped, and collecting into a set removes duplicate classes.
        return new ProcessAfterInterceptorProvider(
                ClassUtils.getSubTypesOf(ServiceProcessAfterInterceptor.class).stream().filter(p -> {
                                                                                               ServiceProcessAfterInterceptorInfo serviceProcessAfterInterceptorInfo = p.getAnnotation(
                                                                                                       ServiceProcessAfterInterceptorInfo.class);
                                                                                               return serviceProcessAfterInterceptorInfo != null;
                                                                                           })
                        .collect(Collectors.toSet()));
    }

}
