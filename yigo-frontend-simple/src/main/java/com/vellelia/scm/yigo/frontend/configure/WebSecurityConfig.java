package com.vellelia.scm.yigo.frontend.configure;

import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.header.writers.StaticHeadersWriter;

public class WebSecurityConfig {
	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
		// Frames are allowed from the same origin only, cache-control headers are left to the
		// application, and no server session is created.
		http
		.headers(headers -> headers.frameOptions(frameOptions -> {
			frameOptions.sameOrigin();
		}).cacheControl().disable().addHeaderWriter(new StaticHeadersWriter("Allow", HttpMethod.GET.toString() + "," + HttpMethod.POST.toString())))
		.sessionManagement()
		.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
		.and()
		.csrf()
		.disable()
		.formLogin()
		.disable()
		.authorizeRequests()
		.antMatchers("/**").permitAll()
		.anyRequest().authenticated();
		return http.build();
	}
}
