package com.vellelia.scm.apps.comm;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 旧版前端的拦截器：按单据、数据对象找节点，分发到各节点再合并，改写字典条件；服务节点的命令、数据拦截器与转发
 */
// yigo-comm-b is a node that is not running: the fan-outs pass over it
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = { "yigo.cloud.caption=演示",
		"yigo.comm.node-names=yigo-comm,yigo-comm-b" })
class FrontendRoutingTest extends CommClient {

	// Each test starts with r1 logged in as the test user.
	@BeforeEach
	void login() throws Exception {
		post("r1", "Authenticate/Login", "mode", "1", "logininfo", loginInfo("zhang", "123456"));
	}

	@Test
	void formsGoToTheirNodeWithDictionaryConditionsFlattened() {
		// The test data holds two DemoView rows: an empty condition counts both, and the Status
		// filter counts one.
		JSONObject all = call("r1", "LoadFormData", "formKey", "DemoView", "oid", "-1", "mode", "1", "condition", "{}");
		assertThat(all.getJSONObject("data").getJSONObject("expand_data_type").getIntValue("TotalRecords")).isEqualTo(2);
		// without a condition all rows are counted
		JSONObject none = call("r1", "LoadFormData", "formKey", "DemoView", "oid", "-1", "mode", "1");
		assertThat(none.getJSONObject("data").getJSONObject("expand_data_type").getIntValue("TotalRecords")).isEqualTo(2);
		// a dictionary condition (type 206, a list of oids) is counted as Status in (1)
		JSONObject filtered = call("r1", "LoadFormData", "formKey", "DemoView", "oid", "-1", "mode", "1", "condition",
				"{\"condParas\":[{\"type\":206,\"columnKey\":\"Status\",\"value\":[{\"oid\":\"1\"}]}]}");
		assertThat(filtered.getJSONObject("data").getJSONObject("expand_data_type").getIntValue("TotalRecords")).isEqualTo(1);
		// Base64Image refuses any path that leaves the solution folder, whether it goes far out or
		// only one level up.
		assertThat(post("r1", "Base64Image", "path", "../../../etc/passwd").getBody()).contains("文件读取路径非solution路径！");
		assertThat(post("r1", "Base64Image", "path", "../Setting.xml").getBody()).contains("文件读取路径非solution路径！");
		// an operator's document comes without its password (column 3), in the data and in the original data
		JSONObject operator = call("r1", "LoadFormData", "formKey", "Operator", "oid", "2", "mode", "1", "condition", "{}").getJSONObject("data");
		JSONObject row = operator.getJSONArray("table_list").getJSONObject(0).getJSONArray("all_data_rows").getJSONObject(0);
		// subList(1, 4) takes indices 1 to 3, and index 3 is the emptied password.
		assertThat(row.getJSONArray("data").subList(1, 4)).containsExactly("zhang", "张三", "");
		assertThat(row.getJSONArray("originaldata").get(3)).isEqualTo("");
	}

	@Test
	void entriesAndRightsAreGatheredFromTheNodes() {
		JSONObject entry = call("r1", "WebMetaService/GetEntry").getJSONObject("data");
		// The caption comes from yigo.cloud.caption.
		assertThat(entry.getString("caption")).isEqualTo("演示");
		assertThat(entry.toString()).contains("\"path\":\"basis/Demos/Demo\"").contains("\"appKey\":\"yigo-comm\"")
				// an item right under the root (basis/Operator) has no parent; another project's Demos merges in with its subgroups
				.contains("\"parentPath\":\"\"").contains("\"path\":\"Demos/More/Sub\"");
		assertThat(call("r1", "SetRightsService/LoadEntryRightsData").getJSONObject("data")).containsEntry("allRights", true);
		JSONObject rightsList = call("r1", "SetRightsService/LoadSetRightsList").getJSONObject("data");
		// Only yigo-comm answers, because yigo-comm-b is configured but not running.
		assertThat(rightsList.getJSONArray("nodeNames")).containsExactly("yigo-comm");
		// Entry keys carry the node as <node>/<path>, and form keys carry it as <node>_<form>.
		assertThat(rightsList.getJSONArray("entry").toString()).contains("\"key\":\"yigo-comm/basis/Demos\"",
				"\"key\":\"yigo-comm/basis/Demos/Demo\"", "\"formKey\":\"yigo-comm_DemoView\"",
				// the group's own caption (演示) is not its items' captions
				"\"caption\":\"演示(yigo-comm)\"", "\"caption\":\"演示单据\"");
		// rights saved as <node>/<entry path> reach that node without the node; read back, each node prefixes its own name
		assertThat(call("r1", "SetRightsService/SaveEntryRights", "operatorID", "3", "nodeNames", "[\"yigo-comm\"]", "rights",
				"[\"yigo-comm/basis/Demos/Demo\"]").getString("data")).isEqualTo("true");
		JSONObject saved = call("r1", "SetRightsService/LoadEntryRightsData", "operatorID", "3").getJSONObject("data");
		// After saving one right for operator 3, allRights is false and only that key is granted.
		assertThat(saved.getBooleanValue("allRights")).isFalse();
		assertThat(saved.getJSONArray("entryKeys")).containsExactly("yigo-comm/basis/Demos/Demo");
		assertThat(call("r1", "BPM/AddDelegateData").getString("data")).isEqualTo("true");
	}

	@Test
	void servicesAreSentToTheNodeTheyName() {
		// Registering DataObject_Customer under yigo-comm-b in MatchList sends Customer calls to
		// that node.
		ICache<Object> matchList = CacheFactory.getInstance().createCache("MatchList");
		matchList.put("yigo-comm-b", Collections.singletonMap("DataObject_Customer", "yigo-comm-b"));
		try {
			// yigo-comm-b is down, so the error naming its URL shows where the call went.
			// Dictionary items use reply; metadata uses process.
			assertThat(post("r1", "DictService/GetItems", "itemKey", "Customer", "oids", "[1]").getBody())
					.contains("http://yigo-comm-b/yigoService/reply");
			assertThat(post("r1", "WebMetaService/GetDataObject", "key", "Customer").getBody())
					.contains("http://yigo-comm-b/yigoService/process");
			assertThat(post("r1", "WebMetaService/GetDataObjectVersion", "dataObjectKey", "Customer").getBody())
					.contains("http://yigo-comm-b/yigoService/process");
		} finally {
			// The entry is removed in finally, so no later test routes Customer to the stopped
			// node.
			matchList.remove("yigo-comm-b");
		}
		// the node named by the client (appkey) or by a form rights key (<node>_<form>)
		HttpHeaders appkey = new HttpHeaders();
		appkey.add(HttpHeaders.COOKIE, "clientID=r1");
		// The appkey header names the node that InvokeExtService goes to.
		appkey.add("appkey", "yigo-comm-b");
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "InvokeExtService");
		assertThat(rest.postForObject("/servlet", new HttpEntity<>(form, appkey), String.class)).contains("http://yigo-comm-b/yigoService/process");
		// A form key without a <node>_ prefix names no node.
		assertThat(post("r1", "SetRightsService/LoadFormRightsData", "formKey", "Demo").getBody()).contains("没有找到页面权限数据的节点");
		// With the prefix the call reaches yigo-comm, which does not support it. The message comes
		// HTML-escaped.
		assertThat(post("r1", "SetRightsService/LoadFormRightsData", "formKey", "yigo-comm_Demo").getBody())
				.contains("LoadFormRightsData&#39;不被支持");
	}

	@Test
	void attachmentsAreUploadedToAndDownloadedFromTheFormsNode() {
		HttpHeaders cookie = new HttpHeaders();
		cookie.add(HttpHeaders.COOKIE, "clientID=r1");
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "UploadAttachment");
		form.add("formKey", "Demo");
		form.add("oid", "100");
		// ByteArrayResource has no file name of its own. Without one the part is not sent as a
		// file, and the type check has nothing to look at.
		form.add("file", new ByteArrayResource("0123456789".getBytes()) {
			@Override
			public String getFilename() {
				return "note.txt";
			}
		});
		// The upload answers with the stored path, which ends in the file name. Download and
		// delete take that path.
		String path = JSON.parseObject(rest.postForObject("/attach", new HttpEntity<>(form, cookie), String.class)).getString("data");
		assertThat(path).endsWith("note.txt");
		form.set("file", new ByteArrayResource(new byte[] { 1 }) {
			@Override
			public String getFilename() {
				return "run.exe";
			}
		});
		// The .exe upload is refused by its file type.
		assertThat(rest.postForObject("/attach", new HttpEntity<>(form, cookie), String.class)).contains("不支持该类型的文件上传");

		MultiValueMap<String, Object> download = new LinkedMultiValueMap<>();
		download.add("service", "DownloadAttachment");
		download.add("formKey", "Demo");
		download.add("path", path);
		// Download and delete are posted URL-encoded rather than as multipart.
		cookie.set(HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded");
		// The download returns exactly the uploaded bytes.
		assertThat(rest.postForObject("/attach", new HttpEntity<>(download, cookie), byte[].class)).isEqualTo("0123456789".getBytes());
		download.set("service", "DeleteAttachment");
		assertThat(JSON.parseObject(rest.postForObject("/attach", new HttpEntity<>(download, cookie), String.class)).getBooleanValue("data"))
				.isTrue();
	}
}
