/*
 * Drives the legacy /servlet protocol through the CommClient helpers and also checks the
 * server-side AuthProcess and SolutionProcess beans directly. One test follows a session from
 * login through stored session parameters to logout. The other covers a wrong password, the
 * captcha image, the public key and the solution paths. Each test uses its own client ID cookie.
 */
package com.vellelia.scm.apps.comm;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.SolutionProcess;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 旧版前端的登录、登出、验证码与会话参数：前端经 cloud-yigo-comm-cli 的客户端调用认证节点（/auth、/solutions）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class AuthNodeTest extends CommClient {

	@Autowired
	AuthProcess authProcess;

	@Autowired
	SolutionProcess solutionProcess;

	@Test
	void loginSessionParasAndLogout() throws Exception {
		// The paras field is a JSON object kept with the session; getSessionParas returns its a=1
		// entry later on.
		ResponseEntity<String> login = post("k1", "Authenticate/Login", "mode", "1", "paras", "{\"a\":\"1\"}", "logininfo",
				loginInfo("zhang", "123456"));
		assertThat(JSON.parseObject(login.getBody()).getJSONObject("data")).containsEntry("clientID", "k1")
				.containsEntry("UserID", 2).containsEntry("Name", "张三").containsEntry("clusterID", -1);
		// Login must set the clientID, userID and userName cookies, with the name value
		// percent-encoded.
		assertThat(login.getHeaders().get(HttpHeaders.SET_COOKIE)).anyMatch(c -> c.startsWith("clientID=k1"))
				.anyMatch(c -> c.startsWith("userID=2")).anyMatch(c -> c.startsWith("userName=%E5%BC%A0%E4%B8%89"));
		assertThat(authProcess.vaildSession("k1")).isTrue();

		HttpHeaders cookie = new HttpHeaders();
		cookie.add(HttpHeaders.COOKIE, "clientID=k1");
		// A GET that carries only the cookie; the reply's data field is itself a JSON string,
		// hence the second parse.
		JSONObject paras = JSON.parseObject(rest.exchange("/session/getSessionParas", HttpMethod.GET, new HttpEntity<>(cookie), String.class)
				.getBody());
		assertThat(JSON.parseObject(paras.getString("data"))).containsEntry("a", "1");

		ResponseEntity<String> logout = post("k1", "Authenticate/Logout");
		assertThat(JSON.parseObject(logout.getBody()).getBooleanValue("data")).isTrue();
		// There must be exactly three Set-Cookie headers, each expiring one login cookie with
		// Max-Age=0.
		assertThat(logout.getHeaders().get(HttpHeaders.SET_COOKIE)).allMatch(c -> c.contains("Max-Age=0")).hasSize(3);
		assertThat(authProcess.vaildSession("k1")).isFalse();
		// The same cookie now finds no session, so the reply holds an error message naming client
		// k1 instead of data.
		assertThat(JSON.parseObject(rest.exchange("/session/getSessionParas", HttpMethod.GET, new HttpEntity<>(cookie), String.class)
				.getBody()).getString("message")).isEqualTo("会话'k1'为空");
	}

	@Test
	void wrongPasswordCaptchaAndSolutionPaths() throws Exception {
		assertThat(post("k2", "Authenticate/Login", "mode", "1", "logininfo", loginInfo("zhang", "nope")).getBody())
				.contains("用户名或密码错误");
		String image = call("k2", "Authenticate/QueryValidateImage", "tmpclientid", "t1").getJSONObject("data").getString("result");
		// The Base64 result must decode to bytes that start with the PNG signature.
		assertThat(Base64.getDecoder().decode(image)).startsWith(0x89, 'P', 'N', 'G');
		assertThat(call("k2", "GetPublicKey", "isWeb", "true").getJSONObject("data")).containsKeys("modulus", "exponent");
		assertThat(solutionProcess.getRelativeSoluthPath("k2")).isEqualTo("classpath:solution");
		assertThat(solutionProcess.getSolutionsPath("k2")).isNotBlank();
	}
}
