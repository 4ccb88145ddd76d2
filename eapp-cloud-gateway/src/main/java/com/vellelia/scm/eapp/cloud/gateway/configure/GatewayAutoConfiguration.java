/*
 * Builds the gateway's reactive Spring Security filter chain as one bean. Responses get an
 * X-Frame-Options header of SAMEORIGIN, lose the default cache-control headers and carry a fixed
 * Allow header. CSRF checks are off, and every exchange is permitted without authentication.
 */
package com.vellelia.scm.eapp.cloud.gateway.configure;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.header.StaticServerHttpHeadersWriter;
import org.springframework.security.web.server.header.XFrameOptionsServerHttpHeadersWriter;

/**
 * <p>Gateway 的安全设置：</p>
 * <p>1. 请求头设置</p>
 * <p>2. 关闭 CSRF 检查</p>
 * <p>3. 关闭对所有URI的认证检查</p>
 *
 */
@Configuration(proxyBeanMethods = false)
@EnableWebFluxSecurity
public class GatewayAutoConfiguration {
            /**
             * Spring Boot's default WebFlux security chain is not created when this bean is
             * present, so these rules apply to each request.
             */
            @Bean
            public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
                // The Allow header is static, so every response advertises GET,POST whatever the
                // route or method actually served.
                return http
                        .headers(headers -> headers.frameOptions(frameOptions -> frameOptions.mode(XFrameOptionsServerHttpHeadersWriter.Mode.SAMEORIGIN))
                                .cache().disable()
                                .writer(StaticServerHttpHeadersWriter
                                        .builder().header("Allow", "GET,POST")
                                        .build()))
                        .csrf().disable()
                        .authorizeExchange(exchanges -> exchanges.anyExchange().permitAll())
                        .build();

            }

}
