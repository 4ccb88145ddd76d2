/*
 * Tests YigoUnsafeInvoker against a local JDK HttpServer bound to /servlet. The server decodes
 * each posted form into a static map and replies with the static status and body, which the tests
 * set before each call. The checks cover how arguments are typed in the paras JSON, how oversized
 * requests are gzip-compressed and Base64-encoded into a single yigoData field, and how error
 * bodies become CommonException.
 */
package com.vellelia.scm.yigo.invoker;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.aop.configure.CommonsAutoConfiguration;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.sun.net.httpserver.HttpServer;
import com.vellelia.scm.yigo.invoker.configure.InvokerAutoConfiguration;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

/**
 * 调用 Yigo 的 /servlet：参数类型、超长请求压缩、结果与错误的解析
 */
@SpringBootTest(classes = { InvokerAutoConfiguration.class, CommonsAutoConfiguration.class })
class YigoUnsafeInvokerTest {

	// Started before the Spring context exists, so its port can be published as yigo.url.
	static HttpServer server;

	// Holds the last form the server decoded. Tests set it to null so they can tell whether any
	// request was sent.
	static Map<String, String> form;

	// status and answer define the reply to the next request, and reset restores them before each
	// test.
	static int status;

	static String answer;

	@DynamicPropertySource
	static void yigoUrl(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 lets the operating system choose a free port.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/servlet", exchange -> {
			form = new HashMap<>();
			String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				// Splits on the first '=' only, so a value may itself contain '='.
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, which matters for the
			// Chinese error texts.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The supplier runs after start, so the port it reports is the one actually bound.
		registry.add("yigo.url", () -> "http://localhost:" + server.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Autowired
	YigoUnsafeInvoker invoker;

	@BeforeEach
	void reset() {
		status = 200;
		// A reply of data "done" is what the invoker returns as the call's result.
		answer = "{\"data\":\"done\"}";
	}

	@Test
	void argumentsAreSentTyped() throws Exception {
		Object result = invoker.invokeUnsafeService("Svc",
				Arrays.asList(0.1d, 5, true, new Date(1000), "s", new BigDecimal("2.50"), null));
		assertThat(result).isEqualTo("done");
		assertThat(form).containsEntry("service", "InvokeUnsafeService").containsEntry("cmd", "InvokeExtService")
				.containsEntry("mode", "1").containsEntry("extSvrName", "Svc");
		// Doubles and BigDecimal both use type 4 and travel as strings, so 2.50 keeps its scale.
		// int is 7, boolean 6 and String 2, Date is 3 as epoch millis (new Date(1000) gives 1000),
		// and null is -1 with no value key.
		assertThat(form.get("paras")).isEqualTo("[{\"dataType\":4,\"value\":\"0.1\"},{\"dataType\":7,\"value\":5},"
				+ "{\"dataType\":6,\"value\":true},{\"dataType\":3,\"value\":1000},{\"dataType\":2,\"value\":\"s\"},"
				+ "{\"dataType\":4,\"value\":\"2.50\"},{\"dataType\":-1}]");
	}

	@Test
	void unsupportedTypeFailsBeforeSending() {
		// Cleared first so the last assertion shows that no request reached the server.
		form = null;
		// Float is not an accepted type, and the exception message names it.
		assertThatThrownBy(() -> invoker.invokeUnsafeService("Svc", Collections.singletonList(1.5f)))
				.isInstanceOf(CommonException.class).hasMessageContaining("Float");
		assertThat(form).isNull();
	}

	@Test
	void longRequestIsGzippedIntoYigoData() throws Exception {
		// A 20000-character value makes the request long enough that the invoker compresses it.
		char[] big = new char[20000];
		Arrays.fill(big, 'x');
		Map<String, Object> parameters = Collections.singletonMap("text", new String(big));
		invoker.invokeUnsafeService("Svc", parameters);
		// The compressed field replaces every other form field.
		assertThat(form).containsOnlyKeys("yigoData");
		// Undoes the encoding in reverse order: Base64-decode, gunzip with the gz codec, then
		// parse the UTF-8 JSON.
		JSONObject sent = JSON.parseObject(new String(
				CompressUtils.decompress("gz", Base64.decodeBase64(form.get("yigoData"))), StandardCharsets.UTF_8));
		// The compressed request uses command InvokeExtService2, and its paras is an object keyed
		// by parameter name rather than a list.
		assertThat(sent.getString("cmd")).isEqualTo("InvokeExtService2");
		assertThat(sent.getJSONObject("paras").getJSONObject("text").getString("value")).hasSize(20000);
	}

	@Test
	void errorsComeBackAsExceptions() {
		// A 500 reply with an error body becomes a CommonException whose code is error_code and
		// whose message is error_info.
		status = 500;
		answer = "{\"error\":{\"error_code\":5,\"error_info\":\"失败\"}}";
		assertThatThrownBy(() -> invoker.invokeUnsafeService("Svc", (Map<String, Object>) null))
				.isInstanceOfSatisfying(CommonException.class, e -> assertThat(e.getCode()).isEqualTo(5))
				.hasMessage("失败");
		// A negative error code is passed through unchanged.
		answer = "{\"error\":{\"error_code\":-1,\"error_info\":\"失败\"}}";
		assertThatThrownBy(() -> invoker.invokeUnsafeService("Svc", (Map<String, Object>) null))
				.isInstanceOfSatisfying(CommonException.class, e -> assertThat(e.getCode()).isEqualTo(-1));
		// Without error_info, the exception carries a fixed fallback message instead.
		answer = "{\"error\":{\"error_code\":5}}";
		assertThatThrownBy(() -> invoker.invokeUnsafeService("Svc", (Map<String, Object>) null))
				.hasMessage("Yigo服务器有异常错误");
	}
}
