/*
 * Builds the HTTP security chain for this service. The chain is stateless, with CSRF and form
 * login disabled. A fixed set of path patterns is open to everyone and every other path requires
 * authentication. Which patterns are open depends on whether a master node name is configured.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.configure;

import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.header.writers.StaticHeadersWriter;

public class WebSecurityConfig {

	@Autowired
	private CloudServiceProperties serviceProperties;
	
    /**
     * Skipped when the application already defines its own SecurityFilterChain bean.
     */
    @Bean
    @ConditionalOnMissingBean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
    	String[] match = null;
		// With a master node name set, only the error path and the four service-facing prefixes
		// are open. With it blank, the ssoAuth, auth, common, customize, session and rights
		// prefixes are opened as well, eleven patterns in all.
		if (StringUtils.isNotBlank(serviceProperties.getMasterNodeName())) {
			match = new String[] {
		        	"/error",
		        	"/mobile/**",
		        	"/objectExists/**",
		        	"/otherMobile/**",
		    		"/service/**"};
		}
		else {
			match = new String[] {
			    	"/error",
			    	"/mobile/**",
			    	"/objectExists/**",
			    	"/otherMobile/**",
			    	"/service/**",
			    	"/ssoAuth/**",
			    	"/auth/**",
			    	"/common/**",
			    	"/customize/**",
			    	"/session/**",
			        "/rights/**"};
		}
    	
    	// Framing is allowed from the same origin only, and the default cache-control headers are
    	// dropped. Every response carries a fixed "Allow" header with the value "GET,POST".
    	http
	    	.headers(headers -> headers.frameOptions(frameOptions -> frameOptions.sameOrigin()).
	    			cacheControl().
	    			disable().
	    			addHeaderWriter(new StaticHeadersWriter("Allow", new String[] {HttpMethod.GET.toString() + "," + HttpMethod.POST.toString()}))) // 不使用默认的缓存控制
	        .sessionManagement()
	        .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
	        .and()
	        .csrf()
	        .disable()
	        .formLogin()
	        .disable()
	        .authorizeRequests()
	        .antMatchers(match)
	        .permitAll()
	        .anyRequest()
	        .authenticated();

	    return http.build();
    }
    
}
