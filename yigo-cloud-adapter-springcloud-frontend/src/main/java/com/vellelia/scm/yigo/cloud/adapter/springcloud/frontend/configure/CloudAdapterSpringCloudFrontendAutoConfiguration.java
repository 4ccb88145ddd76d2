/*
 * Wires the frontend side of the cloud adapter. Feign clients are registered for the auth, common,
 * customize, SSO auth and session endpoints, and the implementation classes that delegate to them
 * are component-scanned. A load-balanced RestTemplate is defined, wrapped in RestTemplateUtils,
 * for the entry and mobile process calls that build their URL from a node name. The wrapper gets
 * the template as a method parameter, so Spring creates the template first.
 */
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

import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@EnableFeignClients(basePackageClasses = { SpringCloudSessionServiceExchange.class, SpringCloudAuthServiceExchange.class, SpringCloudCommonServiceExchange.class, SpringCloudCustomizeServiceExchange.class, SpringCloudSSOAuthServiceExchange.class })
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { AuthServiceExchangeImpl.class, CommonServiceExchangeImpl.class, ServiceProcessExchangeImpl.class, ObjectExistsProcessExchangeImpl.class, SessionServiceExchangeImpl.class, SSOAuthServiceExchangeImpl.class, CustomizeServiceExchangeImpl.class, MobileServiceProcessExchangeImpl.class, EntryProcessExchangeImpl.class })
public class CloudAdapterSpringCloudFrontendAutoConfiguration {

	/**
	 * 调用节点：地址为 http://{节点名}/…，由负载均衡按服务名找到节点
	 */
	@Bean("cloudRestTemplate")
	@LoadBalanced
	@ConditionalOnMissingBean(name = "cloudRestTemplate")
	public RestTemplate cloudRestTemplate() {
		// The @LoadBalanced marker on this bean lets the load balancer replace the service-name
		// host with an actual instance. If the application already defines a bean named
		// cloudRestTemplate, this method is skipped.
		return new RestTemplate();
	}

	// Like the template above, this bean is skipped when one named cloudRestTemplateUtils already
	// exists.
	@Bean("cloudRestTemplateUtils")
	@ConditionalOnMissingBean(name = "cloudRestTemplateUtils")
	public RestTemplateUtils cloudRestTemplateUtils(@Qualifier("cloudRestTemplate") RestTemplate restTemplate) {
		// @Qualifier selects the load-balanced template by name, so a plain RestTemplate elsewhere
		// in the context is not injected instead; EntryProcessExchangeImpl and
		// MobileServiceProcessExchangeImpl inject this wrapper by name in turn.
		return new RestTemplateUtils(restTemplate);
	}
}
