/*
 * Starts the server on a fixed port with AES turned on and a single white-list entry, then checks
 * two things: the encrypted round trip through /servlet, and the refusal of a request whose
 * Referer is not listed. encrypted() plays the client. It AES/ECB-encrypts the plain form text
 * with the configured key and sends it Base64-encoded as data next to needDecrypt=true, then
 * undoes both steps on the reply. The first test uses it twice: once for a form load and once for
 * an echo whose parameter holds '&' and '='.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.security.crypto.CommonEncryptUtils;
import com.gitlab.summercattle.commons.security.crypto.constants.CommonEncryptType;
import com.gitlab.summercattle.commons.security.crypto.constants.PaddingType;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 启用 AES 时：/commEncrypt 告知客户端，/servlet 的请求与响应都加密；白名单外的来源被拒绝
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = { "server.port=18089",
		"yigo.frontend.white-list=localhost:18089", "yigo.frontend.aes.enabled=true",
		"yigo.frontend.aes.key=abcdefgh12345678" })
class FrontendFiltersTest {

	// Must match yigo.frontend.aes.key in the test properties byte for byte; these 16 ASCII
	// characters give a 16-byte key, the AES-128 size.
	static final byte[] KEY = "abcdefgh12345678".getBytes();

	@Autowired
	TestRestTemplate rest;

	@Test
	void aesEncryptsRequestAndResponse() throws Exception {
		// The server must report encryption as on before the test sends any encrypted call.
		assertThat(JSON.parseObject(rest.getForObject("/commEncrypt", String.class)).getBooleanValue("data")).isTrue();

		// A list-form load with oid -1, sent encrypted; the decrypted reply must still carry the
		// form's main table key.
		JSONObject result = encrypted("service=LoadFormData&formKey=DemoView&oid=-1&mode=1&tmpclientid=t1");
		assertThat(result.getJSONObject("data").getString("mainTableKey")).isEqualTo("Demo_H");

		// each value is decoded after the pairs are split: an encoded '&' or '=' stays in its value
		String clientID = SessionUtils.processWithContext(ctx -> SessionUtils
				.login(ctx, false, "zh-CN", null, "127.0.0.1", "admin", new HashMap<>()).getClientId());
		// URLEncoder turns ["a&b=c"] into %5B%22a%26b%3Dc%22%5D, so the plain text has no raw '&'
		// or '=' inside paras, and Test_Echo must return the one string unchanged.
		assertThat(encrypted("service=InvokeExtService&cmd=InvokeExtService&extSvrName=Test_Echo&clientID=" + clientID
				+ "&paras=" + URLEncoder.encode("[\"a&b=c\"]", "UTF-8")).getJSONArray("data")).containsExactly("a&b=c");
	}

	// The request and the reply use the same envelope: a needDecrypt flag plus Base64 of
	// AES/ECB/PKCS5 cipher text over UTF-8 text. An assertion fails if the reply is not marked as
	// encrypted, and the call throws if the reply cannot be decrypted.
	JSONObject encrypted(String plain) throws Exception {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("needDecrypt", "true");
		form.add("data", Base64.encodeBase64String(CommonEncryptUtils.encryptECB(CommonEncryptType.AES,
				plain.getBytes(StandardCharsets.UTF_8), KEY, PaddingType.PKCS5Padding)));
		JSONObject response = JSON.parseObject(rest.postForObject("/servlet", form, String.class));
		assertThat(response.getBooleanValue("needDecrypt")).isTrue();
		return JSON.parseObject(new String(CommonEncryptUtils.decyrptECB(CommonEncryptType.AES,
				Base64.decodeBase64(response.getString("data")), KEY, PaddingType.PKCS5Padding), StandardCharsets.UTF_8));
	}

	@Test
	void unlistedSourceIsForbidden() {
		HttpHeaders headers = new HttpHeaders();
		// Only the Referer is set, and its host is not localhost:18089, so the request is answered
		// 403 even though it carries no form at all.
		headers.set("Referer", "http://evil.example/page");
		assertThat(rest.exchange("/servlet", HttpMethod.POST, new HttpEntity<>(headers), String.class).getStatusCodeValue())
				.isEqualTo(403);
	}
}
