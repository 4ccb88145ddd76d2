/*
 * Spring configuration that scans the package of YigoTransactionAspect and its subpackages for
 * components.
 */
package com.vellelia.scm.yigo.extend;

import com.vellelia.scm.yigo.extend.utils.YigoTransactionAspect;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(
		proxyBeanMethods = false)
@ComponentScan(basePackageClasses = YigoTransactionAspect.class)
public class YigoExtendAutoConfiguration {

	public YigoExtendAutoConfiguration() {

	}

}
