package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.configure;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudAuthServiceExchange;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudCommonServiceExchange;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudCustomizeServiceExchange;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudSSOAuthServiceExchange;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudSessionServiceExchange;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.AuthServiceExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.CommonServiceExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.CustomizeServiceExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.EntryProcessExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.MobileServiceProcessExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.ObjectExistsProcessExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.SSOAuthServiceExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.ServiceProcessExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl.SessionServiceExchangeImpl;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Feign client scanning is limited to the packages of these five interfaces. All five live in the
 * same feign package, so any interface added there is picked up too. An interface placed in
 * another package needs its own class listed here.
 */
@EnableFeignClients(basePackageClasses = { SpringCloudSessionServiceExchange.class, SpringCloudAuthServiceExchange.class, SpringCloudCommonServiceExchange.class, SpringCloudCustomizeServiceExchange.class, SpringCloudSSOAuthServiceExchange.class })
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { AuthServiceExchangeImpl.class, CommonServiceExchangeImpl.class, ServiceProcessExchangeImpl.class, ObjectExistsProcessExchangeImpl.class, SessionServiceExchangeImpl.class, SSOAuthServiceExchangeImpl.class, CustomizeServiceExchangeImpl.class, MobileServiceProcessExchangeImpl.class, EntryProcessExchangeImpl.class })
public class CloudAdapterSpringCloudFrontendAutoConfiguration {

}
