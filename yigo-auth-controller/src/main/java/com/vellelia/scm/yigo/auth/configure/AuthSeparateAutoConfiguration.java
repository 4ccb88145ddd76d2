/*
 * Registers the three controllers by scanning their packages, pulls in the CORS and security
 * settings by import, and supplies a default request firewall that an application can replace by
 * defining its own HttpFirewall bean.
 */
package com.vellelia.scm.yigo.auth.configure;

import com.vellelia.scm.yigo.auth.controller.AuthController;
import com.vellelia.scm.yigo.auth.controller.DefaultController;
import com.vellelia.scm.yigo.auth.controller.SessionController;

import java.util.Arrays;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpMethod;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.security.web.firewall.StrictHttpFirewall;

@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = { DefaultController.class, SessionController.class, AuthController.class })
@Import({ CorsAutoConfiguration.class, WebSecurityConfig.class })
public class AuthSeparateAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public HttpFirewall httpFirewall() {
		StrictHttpFirewall firewall = new StrictHttpFirewall();
		// The firewall rejects any method other than POST, GET and OPTIONS before the request
		// reaches a controller. OPTIONS stays allowed so that CORS preflight requests get through.
		firewall.setAllowedHttpMethods(Arrays.asList(HttpMethod.POST.toString(), HttpMethod.GET.toString(),
				HttpMethod.OPTIONS.toString()));
		return firewall;
	}
}
