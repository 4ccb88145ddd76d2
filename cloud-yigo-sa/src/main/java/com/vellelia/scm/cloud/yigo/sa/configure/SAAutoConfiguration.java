/*
 * Spring configuration that component-scans ReqAuthService's package; bean-method proxying is off
 * because it declares no bean methods.
 */
package com.vellelia.scm.cloud.yigo.sa.configure;

import com.vellelia.scm.cloud.yigo.sa.service.ReqAuthService;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = ReqAuthService.class)
public class SAAutoConfiguration {
	
}
