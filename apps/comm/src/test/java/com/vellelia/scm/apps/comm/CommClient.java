/*
 * Shared base for the comm tests: post builds a form-encoded /servlet request that carries a
 * clientID cookie, and call parses that reply as JSON. loginInfo uses call to fetch the public key
 * and then encrypts the credentials with it. The server port is chosen before the context starts,
 * because the tests expect the server on a port known in advance.
 */
package com.vellelia.scm.apps.comm;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 以客户端的方式调用旧版前端的 /servlet；节点名指向本启动，所以端口事先选定
 */
abstract class CommClient {

	@Autowired
	TestRestTemplate rest;

	@DynamicPropertySource
	static void port(DynamicPropertyRegistry registry) throws Exception {
		int port;
		// Binding port 0 asks the OS for a free port, which is read and released before it is
		// registered as server.port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		registry.add("server.port", () -> port);
	}

	ResponseEntity<String> post(String clientID, String service, String... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Authenticate/Login becomes service=Authenticate and cmd=Login; a name without a slash
		// sends no cmd.
		String[] parts = service.split("/");
		form.add("service", parts[0]);
		if (parts.length > 1) {
			form.add("cmd", parts[1]);
		}
		// keyValues alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add(keyValues[i], keyValues[i + 1]);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, "clientID=" + clientID);
		return rest.postForEntity("/servlet", new HttpEntity<>(form, headers), String.class);
	}

	JSONObject call(String clientID, String service, String... keyValues) {
		return JSON.parseObject(post(clientID, service, keyValues).getBody());
	}

	/**
	 * 客户端的加密方式：Base64(十六进制(RSA(公钥, JSON)))
	 */
	String loginInfo(String user, String password) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The key is fetched under client ID x; the data field holds a Base64 X.509 public key.
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(call("x", "GetPublicKey").getString("data")))));
		byte[] encrypted = cipher.doFinal(("{\"user\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(Hex.encodeHexString(encrypted).getBytes());
	}
}
