package com.vellelia.scm.cloud.yigo.comm.srv.configure;

import com.vellelia.scm.cloud.yigo.comm.srv.controller.ProcessServiceController;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * <p/><b>YigoSrvAutoConfiguration</b> 
 * <p/>Custom server-side auto-configuration
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = {ProcessServiceController.class})
public class YigoSrvAutoConfiguration {
}
