package com.vellelia.scm.yigo.process.configure;

import com.vellelia.scm.yigo.process.service.ReqProcessService;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 类 {@code YigoProcessAutoConfiguration} yigo 请求处理自动装配
 *
 */

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = ReqProcessService.class)
public class YigoProcessAutoConfiguration {
	
}
