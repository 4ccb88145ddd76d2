/*
 * Sets up the frontend: it imports WebSecurityConfig, loads the bundled yigo-frontend.properties,
 * scans the packages of WebPagesController and FrontendSimpleController, binds
 * FrontendSimpleProperties, and registers LoginFilter as a servlet filter. The filter receives the
 * login and main page paths, the injected session and single sign-on services, the optional login
 * handler and the cookie HttpOnly flag.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.api.auth.sso.SSOLoginHandler;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.vellelia.scm.yigo.frontend.constants.FrontendSimpleConstants;
import com.vellelia.scm.yigo.frontend.controller.FrontendSimpleController;
import com.vellelia.scm.yigo.frontend.controller.WebPagesController;
import com.vellelia.scm.yigo.frontend.filter.LoginFilter;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@Import(value = {WebSecurityConfig.class})
@PropertySource(value = "classpath:/com/vellelia/scm/yigo/frontend/configure/yigo-frontend.properties")
@ComponentScan(basePackageClasses = {WebPagesController.class,FrontendSimpleController.class})
@EnableConfigurationProperties(value = {FrontendSimpleProperties.class})
public class FrontendSimpleAutoConfiguration {
	@Autowired
	private FrontendSimpleProperties frontendProperties;
	
	// Optional; it is passed to LoginFilter as it is, so it may be null there.
	@Autowired(required = false)
	private SSOLoginHandler ssoLoginHandler;
	
	@Autowired(required = false)
	private SessionService sessionService;
	
	@Autowired(required = false)
	private SSOAuthService ssoAuthService;
		
	// Both services are injected as optional, yet bean creation throws CommonException and stops
	// context startup unless both exist.
	@Bean
	public FilterRegistrationBean<LoginFilter> loginFilter() throws CommonException {
		if (sessionService == null) {
			throw new CommonException("会话服务为空");
		}
		if (ssoAuthService == null) {
			throw new CommonException("单点登录认证服务为空");
		}
		FilterRegistrationBean<LoginFilter> filter = new FilterRegistrationBean<>(
				new LoginFilter(
						FrontendSimpleConstants.LOGIN_PAGE, 
						FrontendSimpleConstants.MAIN_PAGE, 
						sessionService,
						ssoAuthService,
						ssoLoginHandler,
						frontendProperties.isCookieHttpOnly()
				));
		// The filter runs for the two page paths, the root path and every .htm or .html request;
		// it does not run for other paths.
		filter.setUrlPatterns(Arrays.asList(
				FrontendSimpleConstants.LOGIN_PAGE,
				FrontendSimpleConstants.MAIN_PAGE,
				"/", 
				"*.htm", 
				"*.html"));
		// Among registered servlet filters, lower order values run first.
		filter.setOrder(3);

		return filter;
	}
}
