/*
 * Wires this service module into a Spring application. It imports the security rules and scans the
 * packages holding the controllers and exchange implementations. It registers a servlet that hands
 * requests to the injected ServiceProcess, and supplies a load-balanced RestTemplate plus a
 * RestTemplateUtils wrapper for calls between nodes. The utils bean picks up the template by its
 * bean name, so the two names must stay in step.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.configure;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller.MobileServiceProcessController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller.ObjectExistsProcessController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller.OtherMobileServiceProcessController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.controller.ServiceProcessController;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.impl.RightsServiceExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.impl.ServiceProcessExchangeImpl;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.service.servlet.ServiceServlet;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

/**
 * With proxyBeanMethods false, bean methods are not intercepted, so calling cloudRestTemplate()
 * from another bean method would build a new plain instance rather than return the registered
 * bean; the utils bean therefore takes the template as a qualified parameter.
 */
@Configuration(proxyBeanMethods = false)
@Import(WebSecurityConfig.class)
@ComponentScan(
		basePackageClasses = {ObjectExistsProcessController.class, ServiceProcessController.class, MobileServiceProcessController.class, OtherMobileServiceProcessController.class, ServiceProcessExchangeImpl.class, RightsServiceExchangeImpl.class}
		)
public class CloudAdapterSpringCloudServiceAutoConfiguration {

	@Autowired
	private ServiceProcess serviceReqProcess; // 服务请求处理
	
	@Bean
	public ServletRegistrationBean<ServiceServlet> serviceServlet() throws CommonException {
    	// A null process makes bean creation fail with a CommonException, so startup stops instead
    	// of registering a servlet with nothing behind it.
    	if (this.serviceReqProcess == null) {
    		throw new CommonException("服务请求处理为空");
    	}
    	return new ServletRegistrationBean<ServiceServlet>(new ServiceServlet(this.serviceReqProcess), new String[] {"/servlet", "/servlet/*"});
    }
	

	/**
	 * 节点间调用：地址为 http://{节点名}/…，由负载均衡按服务名找到节点
	 */
	@Bean("cloudRestTemplate")
	@LoadBalanced
	@ConditionalOnMissingBean(name = "cloudRestTemplate")
	public RestTemplate cloudRestTemplate() {
		return new RestTemplate();
	}

	// Built only when no bean with this name exists. The qualifier binds it to the load-balanced
	// template above, so its calls use node names as described there.
	@Bean("cloudRestTemplateUtils")
	@ConditionalOnMissingBean(name = "cloudRestTemplateUtils")
	public RestTemplateUtils cloudRestTemplateUtils(@Qualifier("cloudRestTemplate") RestTemplate restTemplate) {
		return new RestTemplateUtils(restTemplate);
	}
}
