/*
 * Calls the dictionary commands on the Operator dictionary as admin, logging in before each test.
 * Results are checked against SYS_Operator through JdbcTemplate. The rights test calls
 * AuthRightsService directly with the same serialized role list that the node test sends over
 * HTTP.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONArray;
import com.vellelia.scm.yigo.cloud.api.auth.ViewDictRightsData;
import com.vellelia.scm.yigo.cloud.auth.service.AuthRightsService;
import com.vellelia.yes.common.util.SerializeUtil;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 字典命令（操作员字典）：启用/停用、按显示值定位、按标识取项，以及操作员与角色的字典权限
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DictTest extends ServletClient {

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	AuthRightsService authRightsService;

	@BeforeEach
	void login() throws Exception {
		call("Auth/Login", "logininfo", encrypt("{\"user\":\"admin\",\"password\":\"admin\"}"));
	}

	@Test
	void enableAndDisableAnItem() {
		// Disabling returns the changed IDs and sets Enable to 0; re-enabling then restores 1, so
		// item 3 is left enabled.
		assertThat(call("DictService/EnabledDict", "itemKey", "Operator", "oid", "3", "enable", "0").getJSONArray("data"))
				.containsExactly(3);
		assertThat(jdbc.queryForObject("select Enable from SYS_Operator where OID=3", Integer.class)).isZero();
		call("DictService/EnabledDict", "itemKey", "Operator", "oid", "3", "enable", "1");
		assertThat(jdbc.queryForObject("select Enable from SYS_Operator where OID=3", Integer.class)).isOne();
		// an unknown item changes nothing
		assertThat(call("DictService/EnabledDict", "itemKey", "Operator", "oid", "99", "enable", "0").get("data")).isNull();
	}

	@Test
	void locateItemsByTheirDisplayValue() {
		// GetItemDatas looks items up by display text for form Demo's Operator field: a match
		// gives OID 3, and no match gives an empty array.
		JSONArray byName = call("DictService/GetItemDatas", "itemKey", "Operator", "formKey", "Demo", "fieldKey", "Operator",
				"display", "李四").getJSONArray("data");
		assertThat(byName.getJSONObject(0)).containsEntry("OID", 3).containsEntry("itemKey", "Operator");
		assertThat(call("DictService/GetItemDatas", "itemKey", "Operator", "formKey", "Demo", "fieldKey", "Operator",
				"display", "nobody").getJSONArray("data")).isEmpty();
	}

	@Test
	void getItemsByTheirIds() {
		// oids must be a JSON array: IDs without an item, such as 99, are dropped, and a bare
		// number is refused as an unsupported parameter type.
		assertThat(call("DictService/GetItems", "itemKey", "Operator", "oids", "[1,3,99]").getJSONArray("data"))
				.extracting(item -> ((com.alibaba.fastjson2.JSONObject) item).getIntValue("ID")).containsExactly(1, 3);
		assertThat(error(call("DictService/GetItems", "itemKey", "Operator", "oids", "1"))).isEqualTo("不支持的参数类型.");
	}

	@Test
	void dictionaryRightsOfAnOperatorAndItsRoles() throws Exception {
		String roles = Base64.encodeBase64String(SerializeUtil.serialize(Arrays.asList(2L)));
		// getDictRights takes operator 2, the dictionary key and Base64 of the serialized role
		// list, and returns Base64 of a serialized ViewDictRightsData.
		ViewDictRightsData rights = (ViewDictRightsData) SerializeUtil.unSerialize(Base64.decodeBase64(
				authRightsService.getDictRights(2L, "Operator", roles)));
		// The filter holds two placeholders, matching the two IDs 3 and 2.
		assertThat(rights.getFilter()).isEqualTo("?,?");
		assertThat(rights.getDictIDs()).containsExactly(3L, 2L);
	}
}
