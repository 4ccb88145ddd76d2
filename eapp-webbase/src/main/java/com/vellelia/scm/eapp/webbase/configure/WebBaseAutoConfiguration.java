/*
 * Spring configuration that adds webbase.properties to the environment and binds
 * ErrorFrontendPageProperties as a configuration properties bean.
 */
package com.vellelia.scm.eapp.webbase.configure;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@PropertySource({"classpath:/com/vellelia/scm/eapp/webbase/configure/webbase.properties"})
@EnableConfigurationProperties({ErrorFrontendPageProperties.class})
public class WebBaseAutoConfiguration {

}
