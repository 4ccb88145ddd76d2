/*
 * Exercises the frontend filters over real HTTP on the port that CommClient fixes.
 * HeaderOAuthHandle turns an sso-user header into auth info, and ZhangAuthHandle logs that info in
 * as one fixed user through SessionUtils. It returns the IDs that end up in cookies. The tests
 * cover the host whitelist, service and page requests logged in through these handles, and pages
 * refused until a session exists.
 */
package com.vellelia.scm.apps.comm;

import static org.assertj.core.api.Assertions.assertThat;

import com.vellelia.scm.cloud.yigo.sa.auth.AuthHandle;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.extend.utils.LoginResult;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.OAuthHandle;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * yigo-frontend-filter 的过滤器：Host 白名单、经第三方单点登陆接口的 URL 登录、静态资源只对有效会话开放
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class FrontendFiltersTest extends CommClient {

	@Autowired
	AuthProcess authProcess;

	/**
	 * Needed for the absolute URLs that the whitelist test builds for its own RestTemplate.
	 */
	@Value("${server.port}")
	int port;

	/**
	 * 第三方单点登陆（测试）：请求头 sso-user 给出认证信息
	 */
	public static class HeaderOAuthHandle implements OAuthHandle {
		@Override
		public OAuthInfo getAuthInfo(HttpServletRequest request) {
			// Any header value gives an empty OAuthInfo; without the header the method returns
			// null.
			return request.getHeader("sso-user") == null ? null : new OAuthInfo();
		}
	}

	/**
	 * 认证节点的单点登录（测试）：以 zhang 免密登录
	 */
	public static class ZhangAuthHandle implements AuthHandle {
		@Override
		public OAuthResult process(String clientId, String locale, String clientIP, OAuthInfo authInfo) throws CommonException {
			try {
				// Logs in by user name with a null password, for the client ID, locale and IP
				// passed in.
				LoginResult login = SessionUtils.processWithContext(ctx -> SessionUtils.login(ctx, false, locale, clientId, clientIP, "zhang", null));
				OAuthResult result = new OAuthResult();
				result.setClientId(login.getClientId());
				result.setUserId(login.getUserId());
				result.setUserName(login.getUserName());
				return result;
			} catch (Exception e) {
				// Any failure, including a rejected login, leaves as a CommonException.
				throw CommonException.wrap(e);
			}
		}
	}

	@Test
	void onlyListedHostsReachTheServlet() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "GetPublicKey");
		assertThat(new RestTemplate().postForObject("http://127.0.0.1:" + port + "/servlet", form, String.class)).contains("data");
		try {
			new RestTemplate().postForObject("http://127.0.0.2:" + port + "/servlet", form, String.class);
		} catch (HttpClientErrorException e) {
			assertThat(e.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
			return;
		}
		// Reached only if the unlisted host got through.
		throw new AssertionError("127.0.0.2 is not on the white list");
	}

	@Test
	void serviceUrlsLogInThroughTheSingleSignOnHandle() {
		// A random client ID has no session yet, so a loaded form proves that the handle logged
		// in.
		String clientID = UUID.randomUUID().toString();
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, "clientID=" + clientID);
		headers.add("sso-user", "zhang");
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "LoadFormData");
		form.add("formKey", "DemoView");
		form.add("oid", "-1");
		form.add("mode", "1");
		form.add("condition", "{}");
		assertThat(rest.postForObject("/servlet", new HttpEntity<>(form, headers), String.class)).contains("Demo_H");
		assertThat(authProcess.vaildSession(clientID)).isTrue();
	}

	@Test
	void pagesNeedAValidSession() throws Exception {
		String clientID = UUID.randomUUID().toString();
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, "clientID=" + clientID);
		// Without a session even a missing page is refused with 403.
		assertThat(rest.exchange("/x.jsp", HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
		post(clientID, "Authenticate/Login", "mode", "1", "logininfo", loginInfo("zhang", "123456"));
		// After login the same path gets 404, so the filter now lets it through.
		assertThat(rest.exchange("/x.jsp", HttpMethod.GET, new HttpEntity<>(headers), String.class).getStatusCode())
				.isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void pagesLogInThroughTheSingleSignOnHandle() {
		String clientID = UUID.randomUUID().toString();
		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.COOKIE, "clientID=" + clientID);
		headers.add("sso-user", "zhang");
		// A plain GET of the root with the sso-user header is enough to log in and set both
		// cookies.
		assertThat(rest.exchange("/", HttpMethod.GET, new HttpEntity<>(headers), String.class).getHeaders().get(HttpHeaders.SET_COOKIE))
				.anyMatch(c -> c.startsWith("userID=2")).anyMatch(c -> c.startsWith("userName=%E5%BC%A0%E4%B8%89"));
		assertThat(authProcess.vaildSession(clientID)).isTrue();
	}
}
