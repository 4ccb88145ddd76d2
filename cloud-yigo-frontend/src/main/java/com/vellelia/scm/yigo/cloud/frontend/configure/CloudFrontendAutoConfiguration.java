/*
 * Registers the frontend's Spring beans. It binds the yigo.cloud properties, loads defaults from a
 * classpath properties file, and scans the packages of the listed service implementations for
 * components. It also builds the common service and the route process, each over its own named
 * cache from the shared cache manager. The interceptors below fetch the route process and the
 * properties from the context at request time.
 */
package com.vellelia.scm.yigo.cloud.frontend.configure;

import com.vellelia.scm.yigo.cloud.frontend.route.FrontendRouteProcess;
import com.vellelia.scm.yigo.cloud.frontend.service.AuthServiceImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.CommonServiceImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.CustomizeServiceImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.MobileServiceProcessImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.SSOAuthServiceImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.ServiceProcessImpl;
import com.vellelia.scm.yigo.cloud.frontend.service.SessionServiceImpl;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.Utils;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties({ CloudFrontendProperties.class })
@PropertySource("classpath:/com/vellelia/scm/yigo/cloud/frontend/configure/yigo-cloud-frontend.properties")
@ComponentScan(basePackageClasses = { ServiceProcessImpl.class, AuthServiceImpl.class,
		MobileServiceProcessImpl.class, SessionServiceImpl.class, SSOAuthServiceImpl.class,
		CustomizeServiceImpl.class })
public class CloudFrontendAutoConfiguration {
	// Route lookups and entry data are kept in separately named caches of the same cache manager.
	private static final String ROUTE_CACHE_NAME = "FrontendRoute";
	private static final String ENTRY_CACHE_NAME = "Entry";

	@Bean
	public CommonService commonService() {
		return new CommonServiceImpl(Utils.getCacheManager().getCache(ENTRY_CACHE_NAME));
	}

	@Bean
	public FrontendRouteProcess frontendRouteProcess() throws CommonException {
		return new FrontendRouteProcess(Utils.getCacheManager().getCache(ROUTE_CACHE_NAME));
	}
}
