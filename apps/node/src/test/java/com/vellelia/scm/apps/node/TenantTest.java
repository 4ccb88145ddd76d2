/*
 * Runs the node with tenant t1 and tenant field Tenant. It checks that /service/process refuses
 * three kinds of call: one whose tenant parameter differs from the node's, one whose session has
 * no tenant, and one whose clientID has no session. A call with a matching session and tenant gets
 * data.
 */
package com.vellelia.scm.apps.node;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 设了租户的节点：请求须带本节点的租户，会话须是该租户的会话
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = { "yigo.cloud.tenant=t1",
		"yigo.auth.tenant-field=Tenant" })
class TenantTest extends NodeClient {

	static final String LOAD = "{\"service\":\"LoadFormData\",\"formKey\":\"DemoView\",\"oid\":\"-1\",\"mode\":\"1\","
			+ "\"host\":\"localhost\",\"port\":8090,\"reqIP\":\"127.0.0.1\"}";

	// Posts the shared LoadFormData request with the given tenant; a refused call carries a
	// message instead of data.
	JSONObject process(String clientID, String tenant) {
		return post("/service/process", "clientID", clientID, "tenant", tenant, "nativeYigoData", "false", "requestJson", LOAD);
	}

	@Test
	void requestsAndSessionsMustBelongToTheNodesTenant() throws Exception {
		String zhang = login("zhang", "123456");
		assertThat(process(zhang, "t1").getString("data")).contains("TotalRecords");
		assertThat(process(zhang, "x").getString("message")).isEqualTo("租户标识'x'非法");
		assertThat(process(login("li", "123456"), "t1").getString("message")).isEqualTo("会话的租户信息没有");
		assertThat(process("nobody", "t1").getString("message")).isEqualTo("会话已经无效");
	}
}
