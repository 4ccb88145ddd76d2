/*
 * Turns on the app-distribution endpoints only when yigo.frontend.app.enabled is exactly true. It
 * then scans the whole package of AppController for components and binds
 * FrontendSimpleAppProperties for those controllers.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.frontend.controller.AppController;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = FrontendSimpleAppProperties.PREFIX, name = "enabled", havingValue = "true", matchIfMissing = false)
@ComponentScan(basePackageClasses = {AppController.class})
@EnableConfigurationProperties(value = {FrontendSimpleAppProperties.class})
public class FrontendSimpleAppAutoConfiguration {
}
