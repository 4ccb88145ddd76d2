package com.vellelia.scm.cloud.yigo.comm.cli.configure;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * YigoCommClient自动装载类
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties({YigoCliProperties.class})
public class YigoCliAutoConfiguration {
}
