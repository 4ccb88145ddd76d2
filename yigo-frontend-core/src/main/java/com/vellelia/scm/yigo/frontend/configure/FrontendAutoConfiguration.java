/*
 * Registers the frontend's HTTP entry points with Spring Boot: a host filter on the service,
 * attachment and mobile paths, an optional AES filter on the service and delete-attachment paths,
 * and servlets for /servlet and /attach that share one interceptor provider. Settings come from
 * FrontendCoreProperties, and the service process and attachment check handler are optional beans.
 * The service servlet bean throws during startup when no ServiceProcess bean exists, while the
 * attachment servlet receives whatever was injected, including null. The component scan brings in
 * the packages of the two controllers.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.api.attachment.AttachmentCheckHandler;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.vellelia.scm.yigo.frontend.controller.FrontendCoreController;
import com.vellelia.scm.yigo.frontend.controller.MobileServiceController;
import com.vellelia.scm.yigo.frontend.filter.AESFilter;
import com.vellelia.scm.yigo.frontend.filter.HostFilter;
import com.vellelia.scm.yigo.frontend.interceptor.ServiceInterceptorProvider;
import com.vellelia.scm.yigo.frontend.servlet.AttachmentServlet;
import com.vellelia.scm.yigo.frontend.servlet.ServiceServlet;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { FrontendCoreController.class, MobileServiceController.class })
@EnableConfigurationProperties({ FrontendCoreProperties.class })
public class FrontendAutoConfiguration {
	@Autowired
	private FrontendCoreProperties frontendProperties;

	// Optional at injection time, but serviceServlet refuses to build without it;
	// attachmentServlet passes it on unchecked.
	@Autowired(required = false)
	private ServiceProcess serviceReqProcess;

	// May stay null; it is handed to AttachmentServlet as is.
	@Autowired(required = false)
	private AttachmentCheckHandler attachmentCheckHandler;
	
	@Bean
	public ServiceInterceptorProvider serviceInterceptorProvider() {
		// Finds every subtype of ServiceInterceptor and keeps only classes carrying
		// FrontendServiceInterceptorInfo, so an unannotated implementation never reaches the
		// provider; the set collapses duplicates.
		return new ServiceInterceptorProvider(ClassUtils.getSubTypesOf(ServiceInterceptor.class).stream().filter((p) -> {
			FrontendServiceInterceptorInfo frontendServiceInterceptorInfo = p.getAnnotation(FrontendServiceInterceptorInfo.class);
			return frontendServiceInterceptorInfo != null;
		}).collect(Collectors.toSet()));
	}

	@Bean
	public FilterRegistrationBean<HostFilter> hostFilter() {
		FilterRegistrationBean<HostFilter> filter = new FilterRegistrationBean<>(
				new HostFilter(frontendProperties.getWhiteList()));
		filter.setUrlPatterns(Arrays.asList("/servlet", "/servlet/*", "/attach", "/attach/*", "/mobile/*"));
		// Order 1 places it ahead of the AES filter (order 4) on paths both match, so host
		// checking runs before decryption.
		filter.setOrder(1);
		return filter;
	}

	// Built only when yigo.frontend.aes.enabled is exactly "true"; with the property missing, no
	// AES filter is registered.
	@ConditionalOnProperty(prefix = "yigo.frontend.aes", name = "enabled", havingValue = "true", matchIfMissing = false)
	@Bean
	public FilterRegistrationBean<AESFilter> aesFilter() {
		FilterRegistrationBean<AESFilter> filter = new FilterRegistrationBean<>(
				new AESFilter(frontendProperties.getAES().getKey()));
		// Of the attachment paths, only DeleteAttachment requests pass through this filter.
		filter.setUrlPatterns(Arrays.asList("/servlet", "/servlet/*", "/attach/DeleteAttachment/*"));
		filter.setOrder(4);
		return filter;
	}

	@Bean
	public ServletRegistrationBean<ServiceServlet> serviceServlet(
			ServiceInterceptorProvider serviceInterceptorProvider) throws CommonException {
		// Throwing from a bean method aborts context startup, so a missing ServiceProcess is
		// caught at boot rather than per request.
		if (serviceReqProcess == null) {
			throw new CommonException("服务请求处理为空");
		}
		return new ServletRegistrationBean<>(
				new ServiceServlet(serviceReqProcess, serviceInterceptorProvider), "/servlet", "/servlet/*");
	}

	@Bean
	public ServletRegistrationBean<AttachmentServlet> attachmentServlet(
			ServiceInterceptorProvider serviceInterceptorProvider) {
		return new ServletRegistrationBean<>(new AttachmentServlet(
				frontendProperties.getAllowFileSuffix(), serviceReqProcess, serviceInterceptorProvider, attachmentCheckHandler),
				"/attach", "/attach/*");
	}
}
