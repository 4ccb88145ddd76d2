/*
 * Tests the separate frontend against a real backend. Before the Spring context starts, backend
 * launches the built standalone jar as a child process on a free port and waits until it answers.
 * It then registers the backend URL, the shared SSO secret and a temporary app directory as
 * properties. The test context adds an SSO handler keyed on a request header. Tests drive the
 * frontend through TestRestTemplate and log in on the backend directly when needed, and the child
 * process is stopped after all tests.
 */
package com.vellelia.scm.apps.separate;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginHandler;
import com.vellelia.scm.yigo.api.auth.sso.SSOLoginInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 前后端分离的前端：登录检查、单点登录经 HTTP 调用正在运行的 standalone，服务信息与应用下载
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SeparateFrontendTest {

	/**
	 * These fields are static because the static property-source method fills them before any test
	 * instance exists.
	 */
	static Process backend;

	static String backendUrl;

	static Path appDir;

	@Autowired
	TestRestTemplate rest;

	final ObjectMapper json = new ObjectMapper();

	@TestConfiguration
	static class Sso {
		@Bean
		SSOLoginHandler ssoLoginHandler() {
			// Logs in whoever the sso-user header names, by user code, and returns null when the
			// header is absent.
			return request -> request.getHeader("sso-user") == null ? null
					: new SSOLoginInfo(UserUseType.Code, request.getHeader("sso-user"));
		}
	}

	/**
	 * 后台是另起进程的 standalone 启动包（先由 reactor 构建），端口随机
	 */
	@DynamicPropertySource
	static void backend(DynamicPropertyRegistry registry) throws Exception {
		int port;
		// Port 0 lets the operating system pick a free port; the socket is closed again so the
		// child process can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File jar = new File("../standalone/target/standalone-1.0.0-SNAPSHOT.jar").getCanonicalFile();
		File work = Files.createTempDirectory("standalone").toFile();
		// The backend gets the same sso-secret that is registered for the frontend below, so the
		// frontend's SSO calls are accepted; the backend's output goes to target/standalone.log.
		backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jar.getPath(),
				"--server.port=" + port, "--yigo.auth.tenant-field=Tenant", "--yigo.frontend.sso-secret=sso-test").directory(work)
				.redirectErrorStream(true).redirectOutput(new File("target/standalone.log")).start();
		backendUrl = "http://localhost:" + port;
		RestTemplate client = new RestTemplate();
		// Polls the backend root, which answers ok once the backend is up, for up to 120 attempts,
		// sleeping a second after each request that throws.
		for (int i = 0; i < 120; i++) {
			try {
				if ("ok".equals(client.getForObject(backendUrl + "/", String.class))) {
					break;
				}
			} catch (Exception e) {
				Thread.sleep(1000);
			}
		}
		// The URL is registered with a trailing slash, and serviceInfo is expected to report it
		// without one.
		registry.add("yigo.frontend.backend-url", () -> backendUrl + "/");
		registry.add("yigo.frontend.sso-secret", () -> "sso-test");

		// Builds an update chain in which version 2 names version 1 as its predecessor and
		// supplies a patch from it.
		appDir = Files.createTempDirectory("app");
		Apks.write(appDir.resolve("demo-1.apk"), "com.example.demo", 1);
		Apks.write(appDir.resolve("demo-2.apk"), "com.example.demo", 2);
		Files.write(appDir.resolve("demo-1-2.patch"), "patch".getBytes());
		Files.write(appDir.resolve("APP_INFO.xml"), ("<AppData><App><Id>1</Id><File>demo-1.apk</File></App>"
				+ "<App><Id>2</Id><PreviousId>1</PreviousId><File>demo-2.apk</File><PatchFile>demo-1-2.patch</PatchFile></App>"
				+ "</AppData>").getBytes());
		registry.add("yigo.frontend.app.file-path", appDir::toString);
	}

	@AfterAll
	static void stopBackend() {
		backend.destroy();
	}

	ResponseEntity<String> get(String path, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		// headers holds name-value pairs, so an odd count throws.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class);
	}

	static String cookie(ResponseEntity<?> response, String name) {
		// Returns the value of the first Set-Cookie with that name, taken up to its first ';', or
		// null when no cookie matches.
		for (String cookie : response.getHeaders().getOrEmpty(HttpHeaders.SET_COOKIE)) {
			if (cookie.startsWith(name + "=")) {
				return cookie.substring(name.length() + 1, cookie.indexOf(';'));
			}
		}
		return null;
	}

	/**
	 * 客户端在后台登录：登录信息为 Base64(十六进制(RSA(公钥, JSON)))
	 */
	void backendLogin(String clientID, String user, String password) throws Exception {
		// Fetches the backend's public key and encrypts the JSON in one PKCS#1 RSA block, so the
		// JSON must fit in one block. The result is hex-encoded and then Base64-encoded, and a
		// successful Login echoes the clientID.
		RestTemplate client = new RestTemplate();
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("service", "GetPublicKey");
		form.add("clientID", clientID);
		String key = json.readTree(client.postForObject(backendUrl + "/servlet", form, String.class)).get("data").asText();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
		byte[] encrypted = cipher.doFinal(("{\"user\":\"" + user + "\",\"password\":\"" + password + "\"}")
				.getBytes(StandardCharsets.UTF_8));
		form = new LinkedMultiValueMap<>();
		form.add("service", "Auth");
		form.add("cmd", "Login");
		form.add("clientID", clientID);
		form.add("logininfo", Base64.getEncoder().encodeToString(Hex.encodeHexString(encrypted).getBytes()));
		assertThat(client.postForObject(backendUrl + "/servlet", form, String.class)).contains(clientID);
	}

	@Test
	void theLoginGateChecksTheSessionWithTheBackend() throws Exception {
		// A first visit without a cookie gets the login page and a clientID cookie, and later
		// requests send that cookie back.
		ResponseEntity<String> first = get("/main.page");
		assertThat(first.getBody()).contains("<title>登录</title>");
		String clientID = cookie(first, "clientID");
		assertThat(clientID).isNotBlank();
		assertThat(get("/main_pure.html", "Cookie", "clientID=" + clientID).getBody()).contains("<title>登录</title>");

		// The clientID is logged in on the backend rather than through the frontend, yet every
		// guarded page, the root and even login.page then serve the main page, so the frontend
		// checks the session with the backend on each request.
		backendLogin(clientID, "li", "123456");
		assertThat(get("/main.page", "Cookie", "clientID=" + clientID).getBody()).contains("<title>主页面</title>");
		assertThat(get("/", "Cookie", "clientID=" + clientID).getBody()).contains("<title>主页面</title>");
		assertThat(get("/login.page", "Cookie", "clientID=" + clientID).getBody()).contains("<title>主页面</title>");
		assertThat(get("/main_pure.html", "Cookie", "clientID=" + clientID).getBody()).contains("<title>主页面</title>");
	}

	@Test
	void singleSignOnLogsInOverTheBackendAndSetsTheTenant() {
		// The SSO header alone logs in on the backend: the page is the main page, the tenant
		// cookie is t1, and the backend itself reports the new clientID valid; an unknown user
		// gives 500.
		ResponseEntity<String> page = get("/main.page", "sso-user", "zhang");
		assertThat(page.getBody()).contains("<title>主页面</title>");
		assertThat(cookie(page, "tenant")).isEqualTo("t1");
		String clientID = cookie(page, "clientID");
		assertThat(new RestTemplate().getForObject(backendUrl + "/session/vaild?clientID=" + clientID, String.class))
				.contains("\"data\":true");
		assertThat(get("/main.page", "sso-user", "nobody").getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	@Test
	void serviceInfoGivesTheBackendWithoutItsTrailingSlash() throws Exception {
		JsonNode data = json.readTree(get("/serviceInfo").getBody()).get("data");
		assertThat(data.get("url").asText()).isEqualTo(backendUrl);
		assertThat(data.get("app").asBoolean()).isTrue();
		assertThat(data.get("env").asText()).isEqualTo("DEV");
	}

	@Test
	void appsAreQueriedAndDownloadedAlongTheirVersionChain() throws Exception {
		// From version 1 the newest version is 2, reachable by the 1-to-2 patch, and the md5 is
		// that of the full demo-2.apk; from version 2 nothing is newer.
		JsonNode update = json.readTree(get("/app/query?packageName=com.example.demo&version=1").getBody());
		assertThat(update.get("data").get("patch").asBoolean()).isTrue();
		assertThat(update.get("data").get("md5").asText())
				.isEqualTo(DigestUtils.md5Hex(Files.readAllBytes(appDir.resolve("demo-2.apk"))));
		JsonNode latest = json.readTree(get("/app/query?packageName=com.example.demo&version=2").getBody());
		assertThat(latest.get("success").asBoolean()).isFalse();
		assertThat(latest.get("message").asText()).isEqualTo("没有可更新的版本");

		// Without a version, download returns the newest APK with the Android package MIME type;
		// version=1 with patch=true returns the patch bytes; an unknown package gives 404.
		ResponseEntity<byte[]> apk = rest.getForEntity("/app/download?packageName=com.example.demo", byte[].class);
		assertThat(apk.getBody()).isEqualTo(Files.readAllBytes(appDir.resolve("demo-2.apk")));
		assertThat(apk.getHeaders().getContentType().toString()).isEqualTo("application/vnd.android.package-archive");
		assertThat(rest.getForObject("/app/download?packageName=com.example.demo&version=1&patch=true", String.class))
				.isEqualTo("patch");
		assertThat(get("/app/download?packageName=com.example.other").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

		// The QR image decodes to a link to the download page, which is then served.
		byte[] png = rest.getForObject("/app/qr", byte[].class);
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
		assertThat(link).endsWith("/app/page");
		assertThat(get("/app/page").getBody()).contains("<title>应用下载</title>");
	}

	@Test
	void anApkThatCouldNotBeReadIsReadOnTheNextCall() throws Exception {
		String info = new String(Files.readAllBytes(appDir.resolve("APP_INFO.xml")));
		// A non-zip file is listed in APP_INFO.xml, so reading it fails and its package stays
		// unknown, giving 404. Once a valid APK replaces it, the next call finds the package, so a
		// failed read is tried again rather than remembered.
		Files.write(appDir.resolve("late-1.apk"), "still copying".getBytes());
		Files.write(appDir.resolve("APP_INFO.xml"), info.replace("</AppData>", "<App><Id>late1</Id><File>late-1.apk</File></App></AppData>").getBytes());
		assertThat(get("/app/download?packageName=com.example.late").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		Apks.write(appDir.resolve("late-1.apk"), "com.example.late", 1);
		assertThat(get("/app/download?packageName=com.example.late").getStatusCode()).isEqualTo(HttpStatus.OK);
	}
}
