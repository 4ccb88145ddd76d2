/*
 * Starts a JDK HttpServer as the only downstream and registers it as both yigo-standalone and
 * yigo-frontend, so any routed request lands there and is recorded. The test posts through the
 * gateway. It checks the status, the security headers, the relayed body, and the method and path
 * each request arrived with.
 */
package com.vellelia.scm.apps.gateway;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * 网关：路由到下游，POST 不受 CSRF/认证拦截，响应带安全头
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GatewayApplicationTest {

	/**
	 * Copy-on-write because the server's handler threads add entries while the test thread reads
	 * them.
	 */
	static final List<String> PATHS = new CopyOnWriteArrayList<>();

	static HttpServer downstream;

	@DynamicPropertySource
	static void downstream(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 picks a free port; a backlog of 0 uses the system default.
		downstream = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		downstream.createContext("/", exchange -> {
			// Only the method and path are kept, so the assertion shows which prefix the gateway
			// removed.
			PATHS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		downstream.start();
		String uri = "http://localhost:" + downstream.getAddress().getPort();
		registry.add("spring.cloud.discovery.client.simple.instances.yigo-standalone[0].uri", () -> uri);
		registry.add("spring.cloud.discovery.client.simple.instances.yigo-frontend[0].uri", () -> uri);
	}

	@AfterAll
	static void stop() {
		downstream.stop(0);
	}

	@Autowired
	WebTestClient client;

	@Test
	void postIsRoutedWithSecurityHeaders() {
		client.post().uri("/standalone/servlet").contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.bodyValue("service=X").exchange()
				.expectStatus().isOk()
				.expectHeader().valueEquals("X-Frame-Options", "SAMEORIGIN")
				.expectHeader().valueEquals("Allow", "GET,POST")
				.expectHeader().doesNotExist("Cache-Control")
				.expectBody().json("{\"ok\":true}");
		// A POST with no body to a path without a prefix must also pass, with no CSRF token or
		// login.
		client.post().uri("/main.page").exchange().expectStatus().isOk();
		// Both order and count are fixed: exactly these two requests reached the downstream.
		assertThat(PATHS).containsExactly("POST /servlet", "POST /main.page");
	}
}
