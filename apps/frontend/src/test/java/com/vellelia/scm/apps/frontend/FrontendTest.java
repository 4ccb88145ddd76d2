/*
 * Runs the frontend in the test context and the node as a separate JVM from the node module's
 * built jar, joined through a simple discovery entry for yigo-node. call posts forms to /servlet
 * with this instance's client ID. login encrypts the credentials with the public key the frontend
 * returns. The tests cover calls relayed to the node, form routing and its cache, entries per
 * session, and mobile calls.
 */
package com.vellelia.scm.apps.frontend;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.utils.Utils;
import com.gitlab.summercattle.commons.utils.cache.Cache;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 云部署的前端：客户端经 /servlet 调用，前端按服务名调用另起进程的节点启动包（先由 reactor 构建）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FrontendTest {

	static Process node;

	@Autowired
	TestRestTemplate rest;

	/**
	 * JUnit makes a new instance for each test method by default, so each test has its own client
	 * ID and session.
	 */
	final String clientID = UUID.randomUUID().toString();

	@DynamicPropertySource
	static void node(DynamicPropertyRegistry registry) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The path is relative to the working directory, so the node module must be packaged
		// before this test runs.
		File jar = new File("../node/target/node-1.0.0-SNAPSHOT.jar").getCanonicalFile();
		node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath(), "--server.port=" + port)
				.directory(Files.createTempDirectory("node").toFile()).redirectErrorStream(true)
				.redirectOutput(new File("target/node.log")).start();
		String nodeUrl = "http://localhost:" + port;
		// Polls once a second for up to 120 tries; if the node never answers, the loop just ends
		// and startup continues.
		for (int i = 0; i < 120; i++) {
			try {
				new RestTemplate().getForObject(nodeUrl + "/common/getPublicKey", String.class);
				break;
			} catch (Exception e) {
				Thread.sleep(1000);
			}
		}
		// Registers the node as the one yigo-node instance that the frontend resolves by service
		// name.
		registry.add("spring.cloud.discovery.client.simple.instances.yigo-node[0].uri", () -> nodeUrl);
	}

	@AfterAll
	static void stopNode() {
		node.destroy();
	}

	JSONObject call(String service, String... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		String[] parts = service.split("/");
		form.add("service", parts[0]);
		if (parts.length > 1) {
			form.add("cmd", parts[1]);
		}
		// The client ID travels as a form field here, not as a cookie.
		form.add("clientID", clientID);
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		return JSON.parseObject(rest.postForObject("/servlet", form, String.class));
	}

	void login(String user, String password) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(call("GetPublicKey").getString("data")))));
		byte[] encrypted = cipher.doFinal(("{\"user\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
		// The encrypted bytes are hex-encoded and then Base64-encoded as logininfo.
		JSONObject login = call("Auth/Login", "paras", "{}", "logininfo",
				Base64.getEncoder().encodeToString(Hex.encodeHexString(encrypted).getBytes()));
		assertThat(login.getJSONObject("data")).containsEntry("clientID", clientID);
	}

	@Test
	void loginPreferencesAndLogoutReachTheNode() throws Exception {
		login("zhang", "123456");
		assertThat(call("Auth/QueryLoginUserInfo").getJSONObject("data")).containsEntry("userName", "张三");
		assertThat(call("Customize/GetPreference").getJSONObject("data")).containsEntry("menuLayout", "landscape");
		assertThat(call("Auth/Logout").getBooleanValue("data")).isTrue();
		// After logout the same client ID gets error code 102 instead of data.
		assertThat(call("Auth/QueryLoginUserInfo").getJSONObject("error").getIntValue("code")).isEqualTo(102);
	}

	@Test
	void formsAreRoutedToTheNodeThatHoldsThem() throws Exception {
		login("zhang", "123456");
		// FrontendRoute is read directly to see which service name a form key was routed to.
		Cache routes = Utils.getCacheManager().getCache("FrontendRoute");
		assertThat(call("LoadFormData", "formKey", "DemoView", "condition", "{}", "mode", "1").getJSONObject("data"))
				.containsEntry("mainTableKey", "Demo_H");
		// A form that loads caches form_<key> with the node's service name.
		assertThat(routes.get("form_DemoView")).isEqualTo("yigo-node");
		assertThat(call("LoadFormData", "formKey", "Nope", "condition", "{}", "mode", "1").getJSONObject("error").getIntValue("code"))
				.isEqualTo(103);
		// An unknown form gets error 103 and leaves no cache entry.
		assertThat(routes.get("form_Nope")).isNull();
		// The same form also loads without a condition field.
		assertThat(call("LoadFormData", "formKey", "DemoView", "mode", "1").getJSONObject("data")).containsEntry("mainTableKey", "Demo_H");
	}

	@Test
	void entriesOpenForTheSessionThatAsks() throws Exception {
		login("zhang", "123456");
		assertThat(call("WebMetaService/GetFormByEntry", "path", "basis/DemoView").getJSONObject("data")).containsEntry("key", "DemoView");
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "WebMetaService");
		form.add("cmd", "GetFormByEntry");
		form.add("path", "basis/DemoView");
		// A fresh client ID that never logged in gets code 102 for the same entry.
		form.add("clientID", UUID.randomUUID().toString());
		assertThat(JSON.parseObject(rest.postForObject("/servlet", form, String.class)).getJSONObject("error").getIntValue("code")).isEqualTo(102);
	}

	@Test
	void mobileCallsWithoutApplicationGoToTheMaster() throws Exception {
		login("zhang", "123456");
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("name", "Test_Hello");
		form.add("entry", "home");
		form.add("clientID", clientID);
		// the node runs no mobile services: the answer is the master node's
		assertThat(JSON.parseObject(rest.postForObject("/mobile/invoke", form, String.class)).getJSONObject("error").getString("error_info"))
				.startsWith("没有发现移动服务处理");
	}
}
