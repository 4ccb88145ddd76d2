package com.vellelia.scm.cloud.yigo.frontend.configure;

import com.vellelia.scm.cloud.yigo.frontend.controller.SessionController;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 自动配置类
 */
@Configuration(proxyBeanMethods = false)
@Import({MvcContextBean.class, WebSecurityConfig.class})
@EnableConfigurationProperties(YigoFrontendProperties.class)
@ComponentScan(basePackageClasses = SessionController.class)
public class FrontendAutoConfiguration {
}
