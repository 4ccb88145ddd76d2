/*
 * Registers YigoCommProperties as a configuration-bound bean, which CommUtils fetches through
 * SpringContext.
 */
package com.vellelia.scm.yigo.comm.configure;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(YigoCommProperties.class)
public class YigoCommAutoConfiguration {
}
