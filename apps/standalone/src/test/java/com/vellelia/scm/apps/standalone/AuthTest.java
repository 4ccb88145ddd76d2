/*
 * Exercises the standalone's Auth, Customize, WebMetaService and SSO endpoints through the
 * ServletClient helpers. call and post send a service path for the inherited clientID, encrypt
 * prepares the login and password JSON, and error extracts the message of a refused call. Within a
 * test the calls build on each other: a login comes before settings, and wrong passwords
 * accumulate before the captcha is required.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.UUID;

import net.sf.ehcache.CacheManager;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 登录、会话、验证码、密码与登录定义：客户端以公钥加密登录信息，经 /servlet 调用
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "yigo.frontend.sso-secret=sso-test")
class AuthTest extends ServletClient {

	@Test
	void loginQueryAndLogout() throws Exception {
		// The upper-case code ADMIN logs in as user 1 just as admin does elsewhere, and the answer
		// echoes the clientID and reports that no password change is due.
		JSONObject login = call("Auth/Login", "logininfo", encrypt("{\"user\":\"ADMIN\",\"password\":\"admin\"}"));
		assertThat(login.getJSONObject("data")).containsEntry("clientID", clientID).containsEntry("needChangePassword", false);
		assertThat(call("Auth/QueryLoginUserInfo").getJSONObject("data")).containsEntry("userID", 1).containsEntry("userName", "系统管理员");
		assertThat(call("Auth/Logout").getBooleanValue("data")).isTrue();
		// After logout the same clientID has no user, which is reported as error code 102.
		assertThat(call("Auth/QueryLoginUserInfo").getJSONObject("error").getIntValue("code")).isEqualTo(102);
	}

	@Test
	void wrongPasswordsAreCountedUntilTheCaptchaIsNeeded() throws Exception {
		String wrong = encrypt("{\"user\":\"zhang\",\"password\":\"nope\"}");
		// ShowValidateImage reports whether this login needs a captcha: not before any failure,
		// but yes after three wrong passwords.
		assertThat(call("Auth/ShowValidateImage", "logininfo", wrong).getBooleanValue("data")).isFalse();
		for (int i = 0; i < 3; i++) {
			assertThat(error(call("Auth/Login", "logininfo", wrong))).isEqualTo("用户名或密码错误");
		}
		assertThat(call("Auth/ShowValidateImage", "logininfo", wrong).getBooleanValue("data")).isTrue();
		// Once the captcha is required, even the right password is refused unless a captcha token
		// and answer come with it.
		assertThat(error(call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\"}"))))
				.isEqualTo("验证码信息为空");

		JSONObject image = call("Auth/QueryValidateImage").getJSONObject("data");
		assertThat(Base64.decodeBase64(image.getString("image"))).startsWith(0x89, 'P', 'N', 'G');
		String token = image.getString("token");
		// The expected answer is read from the CaptchaImage cache of the first Ehcache manager,
		// keyed by the image token.
		String answer = (String) CacheManager.ALL_CACHE_MANAGERS.get(0).getCache("CaptchaImage").get(token).getObjectValue();
		// Prefixing x makes the answer wrong.
		assertThat(error(call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\",\"captchaToken\":\""
				+ token + "\",\"captcha\":\"x" + answer + "\"}")))).isEqualTo("验证码信息错误");
		// 验证码只能试一次：答错后同一验证码的正确答案也不再通过，须取新图
		assertThat(error(call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\",\"captchaToken\":\""
				+ token + "\",\"captcha\":\"" + answer + "\"}")))).isEqualTo("验证码信息错误");
		// A new image gives a new token, and its answer together with the right password logs in.
		token = call("Auth/QueryValidateImage").getJSONObject("data").getString("token");
		answer = (String) CacheManager.ALL_CACHE_MANAGERS.get(0).getCache("CaptchaImage").get(token).getObjectValue();
		assertThat(call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\",\"captchaToken\":\""
				+ token + "\",\"captcha\":\"" + answer + "\"}")).getJSONObject("data")).containsEntry("clientID", clientID);

		// A user code of only a space counts as empty.
		assertThat(error(call("Auth/Login", "logininfo", encrypt("{\"user\":\" \",\"password\":\"x\"}")))).isEqualTo("用户信息为空");
	}

	@Test
	void passwordsAreVerifiedAndChanged() throws Exception {
		// The steps change one account's password and end with the original password back,
		// checking each change with VerifyPWD or a fresh login.
		call("Auth/Login", "logininfo", encrypt("{\"user\":\"li\",\"password\":\"123456\"}"));
		assertThat(call("Auth/VerifyPWD", "pwdInfo", encrypt("{\"password\":\"123456\"}")).getBooleanValue("data")).isTrue();
		assertThat(call("Auth/VerifyPWD", "pwdInfo", encrypt("{\"password\":\"654321\"}")).getBooleanValue("data")).isFalse();
		// ChangePWD and ForceChangePWD both reject a new password equal to the old one.
		assertThat(error(call("Auth/ChangePWD", "pwdInfo", encrypt("{\"password\":\"123456\",\"newPassword\":\"123456\"}"))))
				.isEqualTo("新旧密码不能一致");
		assertThat(call("Auth/ChangePWD", "pwdInfo", encrypt("{\"password\":\"123456\",\"newPassword\":\"abc789\"}"))
				.getBooleanValue("data")).isTrue();
		assertThat(call("Auth/VerifyPWD", "pwdInfo", encrypt("{\"password\":\"abc789\"}")).getBooleanValue("data")).isTrue();
		assertThat(error(call("Auth/ForceChangePWD", "pwdInfo",
				encrypt("{\"user\":\"li\",\"password\":\"abc789\",\"newPassword\":\"abc789\"}")))).isEqualTo("新旧密码不能一致");
		assertThat(call("Auth/ForceChangePWD", "pwdInfo",
				encrypt("{\"user\":\"li\",\"password\":\"abc789\",\"newPassword\":\"123456\"}")).getBooleanValue("data")).isTrue();
		// A new clientID gives a fresh session, so the final login proves the restored password
		// works.
		clientID = UUID.randomUUID().toString();
		assertThat(call("Auth/Login", "logininfo", encrypt("{\"user\":\"li\",\"password\":\"123456\"}")).getJSONObject("data"))
				.containsEntry("clientID", clientID);
	}

	@Test
	void personalSettings() throws Exception {
		call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\"}"));
		// Preferences are sent as form fields; multiTab, sent as the text true, comes back as a
		// boolean.
		assertThat(call("Customize/SavePreference", "menuLayout", "portrait", "multiTab", "true").getBooleanValue("data")).isTrue();
		assertThat(call("Customize/GetPreference").getJSONObject("data")).containsEntry("menuLayout", "portrait")
				.containsEntry("multiTab", true);

		// 取消一个未收藏的菜单，它仍未收藏
		post("Customize/SetMenuCollect", "menuKey", "basis/Demo", "collect", "false");
		assertThat(JSON.parseArray(post("Customize/GetCollectMenus"))).isEmpty();
		// Collecting adds the menu with its path and caption, and uncollecting removes it again.
		post("Customize/SetMenuCollect", "menuKey", "basis/Demo", "collect", "true");
		assertThat(JSON.parseArray(post("Customize/GetCollectMenus")).getJSONObject(0)).containsEntry("path", "basis/Demo")
				.containsEntry("name", "演示单据");
		post("Customize/SetMenuCollect", "menuKey", "basis/Demo", "collect", "false");
		assertThat(JSON.parseArray(post("Customize/GetCollectMenus"))).isEmpty();

		// SaveQueryCustomize returns the new plan's ID, which is used below to set the default and
		// to delete.
		String first = post("Customize/SaveQueryCustomize", "type", "1", "name", "常用", "formKey", "Demo", "tableKey", "Demo_H",
				"columnKeys", "No,Name");
		String second = post("Customize/SaveQueryCustomize", "type", "1", "name", "全部", "formKey", "Demo", "tableKey", "Demo_H",
				"columnKeys", "No,Name,Status");
		String plans = post("Customize/GetQueryCustomize", "type", "1", "formKey", "Demo", "tableKey", "Demo_H");
		assertThat(JSON.parseArray(plans)).hasSize(2);
		assertThat(plans).contains("\"常用\"", "\"Status\"");
		// The second plan becomes the default before it is deleted.
		post("Customize/SetDefaultQueryCustomize", "type", "1", "id", second, "formKey", "Demo", "tableKey", "Demo_H");
		// deleting the default promotes the remaining plan
		assertThat(post("Customize/DeleteQueryCustomize", "type", "1", "id", second)).isEqualTo(first);
	}

	@Test
	void separateBackendEndpoints() {
		// The SSO form names the client, locale and user by code, and its clientID becomes the
		// session's ID.
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("clientID", clientID);
		form.add("clientIP", "127.0.0.1");
		form.add("locale", "zh-CN");
		form.add("language", "zh");
		form.add("mobile", "false");
		form.add("userUseType", "Code");
		form.add("user", "zhang");
		// 单点登录只接受带共享密钥的调用
		assertThat(JSON.parseObject(rest.postForObject("/auth/ssoLogin", form, String.class))).containsEntry("success", false)
				.containsEntry("message", "单点登录密钥无效");
		assertThat(JSON.parseObject(rest.getForObject("/session/vaild?clientID=" + clientID, String.class)).getBooleanValue("data")).isFalse();
		HttpHeaders headers = new HttpHeaders();
		headers.add("ssoSecret", "sso-test");
		// With the matching ssoSecret header the same form logs in and the session becomes valid,
		// while an unknown clientID stays invalid.
		assertThat(JSON.parseObject(rest.postForObject("/auth/ssoLogin", new HttpEntity<>(form, headers), String.class))
				.getBooleanValue("success")).isTrue();
		assertThat(JSON.parseObject(rest.getForObject("/session/vaild?clientID=" + clientID, String.class)).getBooleanValue("data")).isTrue();
		assertThat(JSON.parseObject(rest.getForObject("/session/vaild?clientID=nobody", String.class)).getBooleanValue("data")).isFalse();
		// The root answers ok, which the separate frontend's test polls to know the backend is up.
		assertThat(rest.getForObject("/", String.class)).isEqualTo("ok");
	}

	@Test
	void loginDefinitionAndFormByEntry() throws Exception {
		// The login definition is read before any login.
		JSONObject def = call("GetLoginDef").getJSONObject("data");
		assertThat(def).containsEntry("multiLang", true).containsEntry("paraTitle", "参数").containsEntry("phoneLogin", false);

		call("Auth/Login", "logininfo", encrypt("{\"user\":\"admin\",\"password\":\"admin\"}"));
		// GetFormByEntry resolves a menu path to its form key and the entry's parameters: Demo
		// carries Mode, EntryKey and its caption, while DemoView has its own caption and no Mode.
		JSONObject form = call("WebMetaService/GetFormByEntry", "path", "basis/Demo").getJSONObject("data");
		assertThat(form.getString("key")).isEqualTo("Demo");
		assertThat(form.getJSONObject("parameters").getJSONArray("items").toJSONString()).contains("\"Mode\"", "\"EntryKey\"", "演示单据");
		JSONObject view = call("WebMetaService/GetFormByEntry", "path", "basis/DemoView").getJSONObject("data");
		assertThat(view.getString("key")).isEqualTo("DemoView");
		assertThat(view.getJSONObject("parameters").getJSONArray("items").toJSONString()).contains("\"EntryKey\"", "演示单据列表")
				.doesNotContain("\"Mode\"");
	}
}
