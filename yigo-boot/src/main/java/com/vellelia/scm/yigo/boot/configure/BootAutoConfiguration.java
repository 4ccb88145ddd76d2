/*
 * Spring configuration that registers, by component scan, the annotated classes in YigoContainer's
 * package and its subpackages.
 */
package com.vellelia.scm.yigo.boot.configure;

import com.vellelia.scm.yigo.boot.init.YigoContainer;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = YigoContainer.class)
public class BootAutoConfiguration {
}
