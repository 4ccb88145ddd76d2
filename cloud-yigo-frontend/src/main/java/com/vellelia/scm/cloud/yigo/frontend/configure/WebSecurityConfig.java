/*
 * Configures Spring Security so that every request is let through without authentication or CSRF
 * tokens, and only the response headers are shaped.
 */
package com.vellelia.scm.cloud.yigo.frontend.configure;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.header.writers.StaticHeadersWriter;

@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Frames are allowed from the same origin only, the default no-cache headers are switched
        // off, and every response carries a fixed Allow: GET,POST header.
        http
                .headers(headers ->
                        headers.frameOptions(frameOptions -> frameOptions.sameOrigin())
                                .cacheControl().disable()
                                .addHeaderWriter(new StaticHeadersWriter("Allow", "GET,POST")))

                .csrf().disable()
                .authorizeRequests()
                .anyRequest().permitAll();
    }
}
