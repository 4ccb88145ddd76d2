/*
 * Builds the front end's CORS policy from configuration and applies it to every path. It is
 * registered only when yigo.frontend.cors.enabled is exactly true, so a missing property leaves
 * CORS off.
 */
package com.vellelia.scm.yigo.auth.configure;

import com.gitlab.summercattle.commons.exception.CommonRuntimeException;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

@ConditionalOnProperty(prefix = "yigo.frontend.cors", name = "enabled", havingValue = "true", matchIfMissing = false)
public class CorsAutoConfiguration {
	@Value("${yigo.frontend.cors.origin:}")
	private String origin;

	/**
	 * A bean the application defines under the name corsConfigurationSource takes precedence over
	 * this one. Spring Security's cors() support looks the policy up under that name.
	 */
	@ConditionalOnMissingBean(name = "corsConfigurationSource")
	@Bean(name = "corsConfigurationSource")
	public CorsConfigurationSource corsConfigurationSource() {
		// Enabling CORS without an origin makes bean creation fail, so startup stops instead of
		// running with no allowed origin.
		if (StringUtils.isBlank(origin)) {
			throw new CommonRuntimeException("没有设置Origin允许地址");
		}

		CorsConfiguration configuration = new CorsConfiguration();
		// Origins are separated by commas, so "a,b" gives two entries. The parts are not trimmed,
		// so a space after a comma stays in the next origin.
		configuration.setAllowedOrigins(Arrays.asList(origin.split(",")));
		configuration.setAllowedMethods(Arrays.asList(HttpMethod.GET.toString(), HttpMethod.POST.toString()));
		configuration.setAllowedHeaders(Arrays.asList("clientID", "locale", "appKey", "service", "content-type"));
		configuration.setExposedHeaders(Arrays.asList("filename"));
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		source.registerCorsConfiguration("/**", configuration);
		return source;
	}
}
