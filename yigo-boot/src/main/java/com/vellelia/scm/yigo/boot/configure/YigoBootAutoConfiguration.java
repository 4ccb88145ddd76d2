/*
 * Spring configuration that component-scans the package of YigoInitEvent, so its context-refresh
 * listener becomes a bean.
 */
package com.vellelia.scm.yigo.boot.configure;

import com.vellelia.scm.yigo.boot.event.YigoInitEvent;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods=false)
@ComponentScan(basePackageClasses = YigoInitEvent.class)
public class YigoBootAutoConfiguration {

}
