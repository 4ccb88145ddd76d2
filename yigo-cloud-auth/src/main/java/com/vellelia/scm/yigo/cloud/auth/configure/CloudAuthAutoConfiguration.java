/*
 * Spring configuration that component-scans the package of AuthRightsService so its beans get
 * registered. It declares no bean methods that would need proxying.
 */
package com.vellelia.scm.yigo.cloud.auth.configure;

import com.vellelia.scm.yigo.cloud.auth.service.AuthRightsService;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { AuthRightsService.class})
public class CloudAuthAutoConfiguration {
 
}
