/*
 * Runs this context as the non-master node yigo-node-b and starts the master as a second JVM from
 * the test class path, registered as yigo-node through simple discovery. Logins go to the master
 * through the authUrl override, and service calls go to this node's /service/process. The tests
 * expect the session to work here and certain dictionary calls to answer with the master's data.
 */
package com.vellelia.scm.apps.node;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * 非主节点：主节点专有的服务转到主节点执行，字典权限向主节点查询；会话在 Redis 中共用。
 * 主节点是另起进程的同一启动类。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.application.name=yigo-node-b", "yigo.cloud.master-node-name=yigo-node" })
class NodeRouteTest extends NodeClient {

	static Process master;

	static String masterUrl;

	@Autowired
	JdbcTemplate jdbc;

	@DynamicPropertySource
	static void master(DynamicPropertyRegistry registry) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Same class path and NodeApplication, so the master runs this code in a temporary
		// directory and logs to target/master.log.
		master = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				NodeApplication.class.getName(), "--server.port=" + port)
				.directory(Files.createTempDirectory("master").toFile()).redirectErrorStream(true)
				.redirectOutput(new File("target/master.log")).start();
		masterUrl = "http://localhost:" + port;
		// Waits for up to 120 tries, one second apart; the loop ends quietly if the master never
		// answers.
		for (int i = 0; i < 120; i++) {
			try {
				new RestTemplate().getForObject(masterUrl + "/common/getPublicKey", String.class);
				break;
			} catch (Exception e) {
				Thread.sleep(1000);
			}
		}
		registry.add("spring.cloud.discovery.client.simple.instances.yigo-node[0].uri", () -> masterUrl);
	}

	@AfterAll
	static void stopMaster() {
		master.destroy();
	}

	@Override
	String authUrl() {
		return masterUrl;
	}

	JSONObject process(String clientID, String requestJson) {
		// Appends fields by replacing every closing brace, so requestJson must be flat JSON with
		// exactly one '}'.
		return JSON.parseObject(post("/service/process", "clientID", clientID, "nativeYigoData", "false", "requestJson",
				requestJson.replace("}", ",\"host\":\"localhost\",\"port\":8090,\"reqIP\":\"127.0.0.1\"}")).getString("data"));
	}

	@Test
	void masterOnlyServicesRunOnTheMasterWithTheSharedSession() throws Exception {
		String zhang = login("zhang", "123456");
		// an operator that only this node has: the master does not know it
		jdbc.update("insert into SYS_Operator (OID, Code, Name) values (9, 'wang', '王五')");
		String items = process(zhang, "{\"service\":\"DictService\",\"cmd\":\"GetItems\",\"itemKey\":\"Operator\",\"oids\":\"[3,9]\"}")
				.getString("response");
		// ID 3 present and ID 9 absent shows that the items came from the master's data.
		assertThat(items).contains("\"ID\":3").doesNotContain("\"ID\":9");
	}

	@Test
	void dictionaryRightsComeFromTheMaster() throws Exception {
		String zhang = login("zhang", "123456");
		// zhang's rights on operators: 3 (his own) and 2 (his role's)
		assertThat(process(zhang, "{\"service\":\"DictService\",\"cmd\":\"EnabledDict\",\"itemKey\":\"Operator\",\"oid\":\"3\",\"enable\":\"1\"}")
				.getString("response")).contains("3");
		assertThat(process(zhang, "{\"service\":\"DictService\",\"cmd\":\"EnabledDict\",\"itemKey\":\"Operator\",\"oid\":\"2\",\"enable\":\"1\"}")
				.getString("response")).contains("2");
		// Posted by hand to read the outer success flag, which must be false for disabling
		// operator 1.
		assertThat(post("/service/process", "clientID", zhang, "nativeYigoData", "false", "requestJson",
				"{\"service\":\"DictService\",\"cmd\":\"EnabledDict\",\"itemKey\":\"Operator\",\"oid\":\"1\",\"enable\":\"0\","
						+ "\"host\":\"localhost\",\"port\":8090,\"reqIP\":\"127.0.0.1\"}").getBooleanValue("success")).isFalse();
		// Enable is still 1 here, so the refused call changed nothing in this node's database.
		assertThat(jdbc.queryForObject("select Enable from SYS_Operator where OID=1", Integer.class)).isOne();
	}
}
