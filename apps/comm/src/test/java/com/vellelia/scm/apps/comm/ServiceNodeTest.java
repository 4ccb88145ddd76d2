/*
 * Tests the /yigoService endpoints and the service-side hooks inside this one process. text posts
 * a raw text/plain body, and has posts a one-key form and returns only the data field. Nested
 * classes add a transactional controller through the test configuration. They also add two service
 * filters whose preProcess records the class name in a shared static set, so a test can see which
 * filters ran.
 */
package com.vellelia.scm.apps.comm;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.eapp.utils.redis.RedisTemplateUtils;
import com.vellelia.scm.yigo.api.annotation.YigoTransaction;
import com.vellelia.scm.yigo.extend.utils.YigoTransactionAspect;
import com.vellelia.scm.yigo.process.annotation.ServiceFilterInfo;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务节点的 /yigoService 接口（其他节点与前端经 cloud-yigo-comm-cli 的客户端调用），启动时节点在 Redis 中登记它的单据与数据对象
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ServiceNodeTest extends CommClient {

	@Autowired
	RedisTemplateUtils redis;

	@Autowired
	JdbcTemplate jdbc;

	/**
	 * 在 @YigoTransaction 的上下文中改名，失败时抛出
	 */
	@RestController
	static class Rename {
		@YigoTransaction
		@PostMapping("/test/rename")
		public String rename(@RequestParam String name, @RequestParam boolean fail) throws Throwable {
			// Runs on the DB manager of the current @YigoTransaction, so this update is committed
			// or rolled back with that transaction.
			YigoTransactionAspect.getCurrent().getDBManager().execPrepareUpdate("update SYS_Operator set Name=? where OID=3", name);
			if (fail) {
				throw new IllegalStateException(name);
			}
			return name;
		}
	}

	/**
	 * 两个过滤器同时匹配 LoadFormData：一个完全匹配，一个通配
	 */
	public abstract static class SeenFilter implements IServiceFilter {

		/**
		 * Static so tests can read it without reaching the filter instances; it is never cleared,
		 * so names accumulate for the life of the JVM.
		 */
		static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

		@Override
		public void preProcess(IServiceContext context, Map<String, Object> args) {
			// getClass returns the concrete subclass, so each filter records its own simple name.
			SEEN.add(getClass().getSimpleName());
		}

		@Override
		public void postProcess(IServiceContext context, Map<String, Object> args) {
		}

		@Override
		public void errorProcess(IServiceContext context, Map<String, Object> args, Throwable e) {
		}

		@Override
		public void finalProcess(IServiceContext context, Map<String, Object> args) {
		}

		@Override
		public void checkSecurity(IServiceContext context, Map<String, Object> args) {
		}
	}

	/**
	 * This ID and the wildcard ID below must both match the LoadFormData call in
	 * processAndReplyRunTheServiceHere.
	 */
	@ServiceFilterInfo(serviceId = "LoadFormData//")
	public static class ExactFilter extends SeenFilter {
	}

	@ServiceFilterInfo(serviceId = "LoadFormData/*")
	public static class PatternFilter extends SeenFilter {
	}

	/**
	 * Registers Rename as a bean so that /test/rename is mapped in this context.
	 */
	@TestConfiguration
	static class Controllers {
		@Bean
		Rename rename() {
			return new Rename();
		}
	}

	JSONObject text(String path, String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);
		return JSON.parseObject(rest.postForObject("/yigoService/" + path, new HttpEntity<>(body, headers), String.class));
	}

	Object has(String path, String key) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("key", key);
		return JSON.parseObject(rest.postForObject("/yigoService/" + path, form, String.class)).get("data");
	}

	@Test
	void objectsFormsAndReloads() {
		assertThat(has("hasForm", "DemoView")).isEqualTo(true);
		assertThat(has("hasForm", "Nope")).isEqualTo(false);
		assertThat(has("hasDataObject", "Demo")).isEqualTo(true);
		// Reload bodies are JSON arrays of keys; the form is still found after reloading.
		assertThat(text("reloadForms", "[\"DemoView\"]").getBooleanValue("data")).isTrue();
		assertThat(text("reloadDataObjects", "[\"Demo\"]").getBooleanValue("data")).isTrue();
		assertThat(has("hasForm", "DemoView")).isEqualTo(true);
	}

	@Test
	void processAndReplyRunTheServiceHere() throws Exception {
		post("s1", "Authenticate/Login", "mode", "1", "logininfo", loginInfo("zhang", "123456"));
		// A flat JSON whose clientID names the session logged in as s1 just above; data is a JSON
		// string holding the service reply.
		JSONObject processed = JSON.parseObject(text("process",
				"{\"service\":\"LoadFormData\",\"formKey\":\"DemoView\",\"oid\":\"-1\",\"mode\":\"1\",\"condition\":\"{}\",\"clientID\":\"s1\"}")
				.getString("data"));
		assertThat(processed.getJSONObject("data").getJSONObject("expand_data_type").getIntValue("TotalRecords")).isEqualTo(2);
		// Checked with contains rather than equality, since the set is shared and never reset.
		assertThat(SeenFilter.SEEN).contains("ExactFilter", "PatternFilter");
		// An unknown client ID is refused with the invalid-session message instead of running the
		// service.
		assertThat(text("process", "{\"service\":\"LoadFormData\",\"formKey\":\"DemoView\",\"clientID\":\"nobody\"}").getString("message"))
				.isEqualTo("会话信息无效！");
		// reply takes mode at the top level and the service fields under parameters, and it
		// returns the result's class name beside the data.
		JSONObject replied = JSON.parseObject(text("reply", "{\"clientID\":\"s1\",\"mode\":1,\"parameters\":"
				+ "{\"service\":\"LoadFormData\",\"formKey\":\"DemoView\",\"oid\":\"-1\",\"mode\":\"1\"}}").getString("data"));
		assertThat(replied.getString("dataClassName")).isEqualTo("org.json.JSONObject");
		assertThat(replied.getString("data")).contains("Demo_H");
	}

	@Test
	@SuppressWarnings("unchecked")
	void startupPublishesTheDeployedFormsInRedis() {
		// MatchList is a Redis hash; its yigo-comm field maps the Form_ and DataObject_ keys to
		// the node name.
		Map<String, String> forms = (Map<String, String>) redis.hgetall("MatchList").get("yigo-comm");
		assertThat(forms).containsEntry("Form_DemoView", "yigo-comm").containsEntry("DataObject_Demo", "yigo-comm");
	}

	@Test
	void yigoTransactionsCommitOrRollBack() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("name", "王五");
		form.add("fail", "false");
		assertThat(rest.postForObject("/test/rename", form, String.class)).isEqualTo("王五");
		form.set("name", "赵六");
		form.set("fail", "true");
		// This call updates and then throws; the reply is ignored, because only the database state
		// is checked.
		rest.postForObject("/test/rename", form, String.class);
		// Still the committed name, so the failed call's update was rolled back.
		assertThat(jdbc.queryForObject("select Name from SYS_Operator where OID=3", String.class)).isEqualTo("王五");
	}
}
