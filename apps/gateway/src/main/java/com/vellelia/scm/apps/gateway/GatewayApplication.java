/*
 * Starts the gateway's Spring Boot context. The class declares nothing else, so routing and
 * security come from configuration and auto-configured modules.
 */
package com.vellelia.scm.apps.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 网关启动类：eapp-cloud-discovery 服务发现、eapp-cloud-gateway 网关安全、eapp-webflux WebFlux 编解码
 */
@SpringBootApplication
public class GatewayApplication {

	public static void main(String[] args) {
		SpringApplication.run(GatewayApplication.class, args);
	}
}
