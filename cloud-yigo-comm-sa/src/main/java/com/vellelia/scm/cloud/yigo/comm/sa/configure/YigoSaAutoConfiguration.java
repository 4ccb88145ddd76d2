package com.vellelia.scm.cloud.yigo.comm.sa.configure;

import com.vellelia.scm.cloud.yigo.comm.sa.controller.AuthServiceController;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * sa认证功能配置
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = AuthServiceController.class)
public class YigoSaAutoConfiguration {
}
