/*
 * Base class for tests that call /servlet as a client does. Before each test it picks a random
 * UUID as client ID and fetches the server's public key from GetPublicKey. post() splits a
 * "Service/Cmd" name into the service and cmd fields, adds the client ID and the extra pairs, and
 * returns the raw body. call() parses that body as JSON, encrypt() prepares values such as login
 * data with the key, and error() reads error_info from a failed reply.
 */
package com.vellelia.scm.apps.standalone;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.yes.common.encrypt.RSA;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 以客户端的方式经 /servlet 调用服务：先取公钥，登录信息以公钥加密
 */
abstract class ServletClient {

	@Autowired
	TestRestTemplate rest;

	String publicKey;

	String clientID;

	@BeforeEach
	void publicKey() {
		clientID = UUID.randomUUID().toString();
		publicKey = call("GetPublicKey").getString("data");
	}

	JSONObject call(String service, String... keyValues) {
		return JSON.parseObject(post(service, keyValues));
	}

	String post(String service, String... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// A name without '/' sends no cmd field at all.
		String[] parts = service.split("/");
		form.add("service", parts[0]);
		if (parts.length > 1) {
			form.add("cmd", parts[1]);
		}
		form.add("clientID", clientID);
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		return rest.postForObject("/servlet", form, String.class);
	}

	/**
	 * 客户端的加密方式：Base64(十六进制(RSA(公钥, JSON)))
	 */
	String encrypt(String json) throws Exception {
		byte[] bytes = new RSA().encryptByPublic(json.getBytes(StandardCharsets.UTF_8), publicKey);
		return Base64.encodeBase64String(Hex.encodeHexString(bytes).getBytes());
	}

	static String error(JSONObject response) {
		return response.getJSONObject("error").getString("error_info");
	}
}
