/*
 * Sets the HTTP security rules for this application: framing is allowed only from the same origin,
 * no-cache headers and a fixed Allow header are written, CSRF checks are off, and every request is
 * admitted without authentication.
 */
package com.vellelia.scm.cloud.yigo.process.configure;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.header.writers.StaticHeadersWriter;

@EnableWebSecurity
@Configuration(proxyBeanMethods = false)
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http
                .headers(
                        headers ->
                                headers.frameOptions(
                                        frameOptions ->
                                                frameOptions.sameOrigin()
                                        ).cacheControl().and()
                                .addHeaderWriter(new StaticHeadersWriter("Allow",new String[]{"GET,POST"}))
                )
                .csrf()
                .disable()
                .authorizeRequests()
                .anyRequest()
                .permitAll();
    }
}
