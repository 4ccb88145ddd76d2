/*
 * Base for the node tests: post sends a form and parses the JSON reply. login fetches the public
 * key from authUrl and encrypts the credentials with it. It then logs in under a new random client
 * ID and returns that ID for later calls. Subclasses move login to another node by overriding
 * authUrl.
 */
package com.vellelia.scm.apps.node;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.yes.common.encrypt.RSA;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 以前端或其他节点的方式调用节点的 REST 接口；登录信息以公钥加密
 */
abstract class NodeClient {

	@Autowired
	TestRestTemplate rest;

	JSONObject post(String path, String... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		return JSON.parseObject(rest.postForObject(path, form, String.class));
	}

	/**
	 * The node whose /auth and /common endpoints log in: this one unless overridden.
	 */
	String authUrl() {
		// An empty prefix keeps the paths relative, so they go to this test's own server.
		return "";
	}

	String login(String user, String password) throws Exception {
		// The reply's data is itself a JSON string whose own data field holds the key, hence two
		// parses.
		String publicKey = JSON.parseObject(JSON.parseObject(rest.getForObject(authUrl() + "/common/getPublicKey", String.class))
				.getString("data")).getString("data");
		byte[] bytes = new RSA().encryptByPublic(("{\"user\":\"" + user + "\",\"password\":\"" + password + "\"}")
				.getBytes(StandardCharsets.UTF_8), publicKey);
		String clientID = UUID.randomUUID().toString();
		JSONObject login = post(authUrl() + "/auth/login", "clientIP", "127.0.0.1", "locale", "zh-CN", "language", "zh", "clientID", clientID,
				"mobile", "false", "loginInfo", Base64.encodeBase64String(Hex.encodeHexString(bytes).getBytes()), "paras", "{}");
		// Fails the test at once unless the login reports success.
		assertThat(login.getBooleanValue("success")).isTrue();
		return clientID;
	}
}
