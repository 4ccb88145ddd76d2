/*
 * Drives the node's REST endpoints through the login and post helpers inherited from NodeClient.
 * Each test logs in for a clientID and passes it on every call. Answers arrive as JSON, and
 * several of them carry a JSON string under data that has to be parsed a second time. The nested
 * MobileServices and Hello classes supply the mobile service that the tests call as Test_Hello, a
 * name made of the Test prefix and the Hello wrapper. That service echoes the caller's who
 * argument together with the session's user ID.
 */
package com.vellelia.scm.apps.node;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.mobile.FileData;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapperService;
import com.vellelia.scm.yigo.cloud.api.auth.ViewDictRightsData;
import com.vellelia.yes.common.util.SerializeUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 主节点的 REST 接口：认证、会话、个人设置、服务、移动服务、对象存在、单点登录与字典权限
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NodeTest extends NodeClient {

	@Test
	void authSessionsAndPreferences() throws Exception {
		String clientID = login("admin", "admin");
		assertThat(post("/session/vaildSession", "clientID", clientID).getBooleanValue("data")).isTrue();
		// getPreference returns its settings as a JSON string under data, and that string's own
		// data object holds the stored values such as menuLayout.
		assertThat(JSON.parseObject(post("/customize/getPreference", "clientID", clientID).getString("data")).getJSONObject("data"))
				.containsEntry("menuLayout", "landscape");
		// Logout ends the session on the server, so the same clientID that passed vaildSession
		// before now fails it.
		assertThat(post("/auth/logout", "clientID", clientID).getBooleanValue("success")).isTrue();
		assertThat(post("/session/vaildSession", "clientID", clientID).getBooleanValue("data")).isFalse();
	}

	@Test
	void servicesRunWithoutTenantChecksWhenNoTenantIsSet() throws Exception {
		String clientID = login("li", "123456");
		// With nativeYigoData false, the answer is a JSON object with isFile and response; here
		// the request asks LoadFormData for DemoView with oid -1, and the response reports two
		// records.
		JSONObject process = JSON.parseObject(post("/service/process", "clientID", clientID, "nativeYigoData", "false",
				"requestJson", "{\"service\":\"LoadFormData\",\"formKey\":\"DemoView\",\"oid\":\"-1\",\"mode\":\"1\","
						+ "\"host\":\"localhost\",\"port\":8090,\"reqIP\":\"127.0.0.1\"}").getString("data"));
		assertThat(process.getBooleanValue("isFile")).isFalse();
		assertThat(process.getString("response")).contains("\"TotalRecords\":2");

		// getFormEntryInfo takes the whole entry description (form key, parameters, entry key and
		// caption) as one JSON string and answers with the form in its response text.
		JSONObject entry = JSON.parseObject(post("/service/getFormEntryInfo", "clientID", clientID, "entryInfoJson",
				"{\"formKey\":\"Demo\",\"parameters\":\"Mode=1\",\"entryKey\":\"Demo\",\"entryCaption\":\"演示单据\"}").getString("data"));
		assertThat(entry.getString("response")).contains("Demo");
	}

	@Test
	void mobileServicesAndObjectExistence() throws Exception {
		String clientID = login("admin", "admin");
		JSONObject hello = JSON.parseObject(post("/mobile/process", "clientID", clientID, "entry", "home", "name", "Test_Hello",
				"argumentsJson", "{\"who\":\"Tom\"}").getString("data"));
		// The logged-in session supplies user ID 1, which Hello reads from the context
		// environment.
		assertThat(JSON.parseObject(hello.getString("response"))).containsEntry("hello", "Tom").containsEntry("userID", 1);
		JSONObject other = JSON.parseObject(post("/otherMobile/process", "userId", "2", "entry", "home", "name", "Test_Hello",
				"argumentsJson", "{\"who\":\"Ann\"}").getString("data"));
		// the service runs without a session: userId is not used
		assertThat(JSON.parseObject(other.getString("response"))).containsEntry("hello", "Ann").containsEntry("userID", -1);

		// These existence checks need no clientID; hasFormObject is true for the existing Demo
		// form and false for an unknown key.
		assertThat(post("/objectExists/hasFormObject", "tenant", "", "key", "Demo").getBooleanValue("data")).isTrue();
		assertThat(post("/objectExists/hasFormObject", "tenant", "", "key", "Nope").getBooleanValue("data")).isFalse();
		assertThat(post("/objectExists/hasDataObject", "tenant", "", "key", "Operator").getBooleanValue("data")).isTrue();
	}

	@Test
	void singleSignOnAndDictionaryRights() throws Exception {
		// The caller chooses the clientID; ssoLogin binds a session to it for a user given by
		// code, with no password, and vaildSession then accepts it.
		String clientID = UUID.randomUUID().toString();
		assertThat(post("/ssoAuth/ssoLogin", "clientIP", "127.0.0.1", "clientID", clientID, "mobile", "false", "userUseType", "Code",
				"user", "zhang").getBooleanValue("success")).isTrue();
		assertThat(post("/session/vaildSession", "clientID", clientID).getBooleanValue("data")).isTrue();

		// Role IDs travel as Base64 of a SerializeUtil-serialized list, and the answer comes back
		// the same way, so it is decoded and unserialized into ViewDictRightsData; for operator 2
		// with role 2 the IDs arrive as 3 then 2.
		String roles = Base64.encodeBase64String(SerializeUtil.serialize(Arrays.asList(2L)));
		ViewDictRightsData rights = (ViewDictRightsData) SerializeUtil.unSerialize(Base64.decodeBase64(
				post("/rights/getDict", "userID", "2", "itemKey", "Operator", "roleIDs", roles).getString("data")));
		assertThat(rights.getDictIDs()).containsExactly(3L, 2L);
	}

	@Test
	void theNodeServletIsOutsideTheSecurityChainsPermitList() {
		// A plain form post to /servlet, even one naming a service and a clientID, is refused with
		// 403 on the node.
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "LoadFormData");
		form.add("clientID", "x");
		assertThat(rest.postForEntity("/servlet", form, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
	}

	public static class MobileServices implements IMobileServiceWrapperService {

		@Override
		public String getPrefix() {
			return "Test";
		}

		/**
		 * The array is created from the raw Class type, which is why the unchecked warning is
		 * suppressed.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends IMobileServiceWrapper>[] getWrappers() {
			return new Class[] { Hello.class };
		}
	}

	public static class Hello implements IMobileServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, List<FileData> files, Map<String, Object> args) {
			return new org.json.JSONObject().put("hello", args.get("who")).put("userID", context.getEnv().getUserID());
		}
	}
}
