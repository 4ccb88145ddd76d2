/*
 * Empty Spring configuration class that declares no beans and does not proxy bean methods.
 */
package com.vellelia.scm.yigo.extend.configure;

import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class ExtendAutoConfiguration {
    
}
