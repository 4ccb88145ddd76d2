/*
 * Registers YigoUnsafeInvoker by scanning its package when this Spring configuration loads.
 */
package com.vellelia.scm.yigo.invoker.configure;

import com.vellelia.scm.yigo.invoker.YigoUnsafeInvoker;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = YigoUnsafeInvoker.class)
public class InvokerAutoConfiguration {
}
