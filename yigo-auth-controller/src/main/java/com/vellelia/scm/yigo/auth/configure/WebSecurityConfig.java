/*
 * Defines the default security filter chain: stateless, with no CSRF protection or form login, a
 * fixed set of public paths and authentication for everything else. CORS is switched on by the
 * same property that registers CorsAutoConfiguration.
 */
package com.vellelia.scm.yigo.auth.configure;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.header.writers.StaticHeadersWriter;

public class WebSecurityConfig {
	@Value("${yigo.frontend.cors.enabled:false}")
	private boolean cors;

	@Bean
	@ConditionalOnMissingBean
	public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
		if (cors) {
			http.cors();
		}
		// Frames are allowed only from the same origin, Spring Security adds no cache headers, and
		// every response carries a fixed Allow header of GET,POST.
		http.headers(headers -> headers
				.frameOptions(frameOptions -> frameOptions.sameOrigin())
				.cacheControl().disable()
				.addHeaderWriter(new StaticHeadersWriter("Allow", HttpMethod.GET.toString() + "," + HttpMethod.POST.toString())))
				.sessionManagement()
				.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
				.and()
				.csrf()
				.disable()
				.formLogin()
				.disable()
				.authorizeRequests()
				.antMatchers("/auth/**", "/session/**", "/", "/commEncrypt", "/mobile/**", "/servlet/**",
					"/attach/**")
				.permitAll()
				.anyRequest()
				.authenticated();
		return http.build();
	}
}
