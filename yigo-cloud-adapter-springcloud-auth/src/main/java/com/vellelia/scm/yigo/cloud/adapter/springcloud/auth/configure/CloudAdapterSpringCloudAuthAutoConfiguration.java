/*
 * Registers this module's web controllers with Spring by scanning their package. The class
 * declares no bean methods, so it is not proxied and holds no state.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.configure;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.AuthServiceController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.CommonServiceController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.CustomizeServiceController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.RightsServiceController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.SSOAuthServiceController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.auth.controller.SessionServiceController;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods=false)
@ComponentScan(basePackageClasses={AuthServiceController.class, CommonServiceController.class,
		SessionServiceController.class, SSOAuthServiceController.class, CustomizeServiceController.class,
		RightsServiceController.class})
public class CloudAdapterSpringCloudAuthAutoConfiguration {

}
