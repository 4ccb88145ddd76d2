/*
 * Drives the standalone server over real HTTP on a random port, covering /servlet services, custom
 * commands, service filters, the access log, attachments on /attach, /mobile/invoke, the Excel
 * exports and the unsafe-service invoker. Before each test, login() opens a fresh admin session
 * in-process and stores its client ID, which requests pass as clientID. post() and request() build
 * form bodies from alternating key and value arguments, and json() parses the replies so tests can
 * read their data or error objects. Some tests also check the database through JdbcTemplate and
 * the files written under the data directory.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.invoker.YigoUnsafeInvoker;
import com.vellelia.scm.yigo.service.poi.ExportDictWithTemplate;
import com.vellelia.scm.yigo.service.poi.ExportExcelWithMultiPageTemplate;
import com.vellelia.scm.yigo.service.poi.ExportExcelWithTemplate;
import com.vellelia.yes.excel.cmd.normal.LoadMultiPageDocument;
import com.vellelia.yes.excel.template.ExcelCell;
import com.vellelia.yes.excel.template.ExcelRow;
import com.vellelia.yes.excel.template.ExcelSheet;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.meta.exceltemplate.MetaExcelWorkbook;
import com.vellelia.yigo.struct.document.FilterMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 单节点的客户端协议：/servlet、/attach、/mobile/invoke，及其后的服务、命令、过滤器与拦截器
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ServiceCallsTest {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	@LocalServerPort
	int port;

	/**
	 * Replaced before every test by login(), so no test sees another test's session.
	 */
	String clientID;

	@BeforeEach
	void login() throws Exception {
		// The login runs inside a context supplied by processWithContext; only the client ID of
		// the new session is kept.
		clientID = SessionUtils.processWithContext(ctx -> SessionUtils
				.login(ctx, false, "zh-CN", null, "127.0.0.1", "admin", new HashMap<>()).getClientId());
	}

	/**
	 * Takes arguments as key, value, key, value. An odd count throws
	 * ArrayIndexOutOfBoundsException when it reads the value for the last key, and a non-String
	 * key throws ClassCastException. It returns the whole ResponseEntity so tests can check status
	 * codes as well as bodies.
	 */
	ResponseEntity<String> post(String path, Object... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add((String) keyValues[i], keyValues[i + 1]);
		}
		return rest.postForEntity(path, form, String.class);
	}

	/**
	 * Parses the body as a JSON object for reading data or error fields.
	 */
	static JSONObject json(ResponseEntity<String> response) {
		return JSON.parseObject(response.getBody());
	}

	@Test
	void servletRunsServices() throws Exception {
		// Two parameters whose values are "a" and 5; Test_Echo returns its arguments, so data must
		// come back as exactly ["a", 5], in that order.
		String paras = "[{\"dataType\":2,\"value\":\"a\"},{\"dataType\":7,\"value\":5}]";
		ResponseEntity<String> plain = post("/servlet", "service", "InvokeExtService", "cmd", "InvokeExtService",
				"extSvrName", "Test_Echo", "paras", paras, "clientID", clientID);
		assertThat(plain.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(json(plain).getJSONArray("data")).containsExactly("a", 5);

		// The same call in the packed form: the whole request as JSON, compressed with the "gz"
		// type, Base64-encoded and sent as yigoData, with only clientID left as a plain field.
		String yigoData = Base64.encodeBase64String(CompressUtils.compress("gz", JSONObject.of("service",
				"InvokeExtService", "cmd", "InvokeExtService", "extSvrName", "Test_Echo", "paras", paras).toString()
				.getBytes(StandardCharsets.UTF_8)));
		assertThat(json(post("/servlet", "yigoData", yigoData, "clientID", clientID)).getJSONArray("data"))
				.containsExactly("a", 5);

		// An unknown service name gives HTTP 500 and error code 103 in the error object.
		ResponseEntity<String> unknown = post("/servlet", "service", "NoSuchService", "clientID", clientID);
		assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(json(unknown).getJSONObject("error").getIntValue("code")).isEqualTo(103);

		// The same echo call without any clientID is refused with 403.
		assertThat(post("/servlet", "service", "InvokeExtService", "cmd", "InvokeExtService").getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(post("/servlet", "service", "MobileService").getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		// A client ID that matches no session gets error code 102 in the body.
		ResponseEntity<String> stale = post("/servlet", "service", "InvokeExtService", "cmd", "InvokeExtService",
				"extSvrName", "Test_Echo", "clientID", "stale");
		assertThat(json(stale).getJSONObject("error").getIntValue("code")).isEqualTo(102);
	}

	@Test
	void customCommandAndAccessLog() {
		// TestServices.EchoCmd answers DictService with cmd TestEcho; it returns the itemKey it
		// received and the session's user ID, which is 1 for admin here.
		JSONObject echo = json(post("/servlet", "service", "DictService", "cmd", "TestEcho", "itemKey", "Operator",
				"clientID", clientID));
		assertThat(echo.getJSONObject("data")).containsEntry("itemKey", "Operator").containsEntry("userID", 1);

		String headinfos = "{\"Sys_Opt\":\"Load\",\"Sys_Opt_Caption\":\"打开\"}";
		// LOADED is static and outlives each test, so it is emptied before this load is counted.
		TestServices.LoadFilter.LOADED.clear();
		assertThat(post("/servlet", "service", "LoadFormData", "formKey", "Demo", "oid", "100", "mode", "1",
				"headinfos", headinfos, "clientID", clientID).getStatusCode()).isEqualTo(HttpStatus.OK);
		// every filter that matches the service runs: the access log's ("*") and the test's
		assertThat(TestServices.LoadFilter.LOADED).containsExactly("100");
		// Reads the newest successful Demo entry, and checks the document number, the operation
		// from Sys_Opt, the operator and the data name it recorded. DOCJSONFILE must name a file
		// that exists under data.
		Map<String, Object> row = jdbc.queryForMap(
				"select * from YBS_AccessLog where FormKey='Demo' and ServiceResult=1 order by OID desc limit 1");
		assertThat(row).containsEntry("DOCNO", "D001").containsEntry("OPTKEY", "Load").containsEntry("OPERATORID", 1L)
				.containsEntry("DATANAME", "演示单据");
		assertThat(new File("data", (String) row.get("DOCJSONFILE"))).isFile();

		// oid "bad" makes the load fail with 500; the access log must then hold a row with
		// ServiceResult 0 and an ErrorFile name.
		assertThat(post("/servlet", "service", "LoadFormData", "formKey", "Demo", "oid", "bad", "mode", "1",
				"headinfos", headinfos, "clientID", clientID).getStatusCode())
				.isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		String errorFile = jdbc.queryForObject(
				"select ErrorFile from YBS_AccessLog where FormKey='Demo' and ServiceResult=0", String.class);
		// Only the first entry of the error folder is checked for the .log file; if the folder is
		// missing, listFiles returns null and isNotEmpty fails.
		File[] logs = new File("data/YBS_AccessLog/Error").listFiles();
		assertThat(logs).isNotEmpty();
		assertThat(new File(logs[0], errorFile + ".log")).isFile();

		// 上下文中没有单据时，请求中的 document 缺少 dverid 等键也照常记录
		assertThat(post("/servlet", "service", "DictService", "cmd", "TestEcho", "itemKey", "Operator", "formKey", "Demo",
				"headinfos", "{\"Sys_Opt\":\"Echo\"}", "document", "{\"oid\":100,\"mainTableKey\":\"Demo_H\"}", "clientID",
				clientID).getStatusCode()).isEqualTo(HttpStatus.OK);
		// The OID 100 recorded here comes from the request's own document JSON, because this call
		// loads no document.
		assertThat(jdbc.queryForObject("select DocOID from YBS_AccessLog where OptKey='Echo'", Long.class)).isEqualTo(100L);
	}

	@Test
	void accessLogVersionsCompareAndDeployCache() throws Throwable {
		// Loads OID 101, changes the row directly in the database, then loads it again, so the
		// access log holds two loads of the same document to compare.
		String headinfos = "{\"Sys_Opt\":\"Load\"}";
		post("/servlet", "service", "LoadFormData", "formKey", "Demo", "oid", "101", "mode", "1", "headinfos",
				headinfos, "clientID", clientID);
		// Changes Name and VERID without going through the server, so the second load reads
		// different values.
		jdbc.update("update Demo_H set Name=?, VERID=1 where OID=101", "演示二改");
		post("/servlet", "service", "LoadFormData", "formKey", "Demo", "oid", "101", "mode", "1", "headinfos",
				headinfos, "clientID", clientID);
		// Five string parameters for Log_CompareDataService, among them the form key Demo and the
		// OID 101.
		String paras = "[{\"dataType\":2,\"value\":\"\"},{\"dataType\":2,\"value\":\"Demo\"},{\"dataType\":2,\"value\":\"101\"},"
				+ "{\"dataType\":2,\"value\":\"1\"},{\"dataType\":2,\"value\":\"0\"}]";
		JSONObject document = json(post("/servlet", "service", "InvokeExtService", "cmd", "InvokeExtService",
				"extSvrName", "Log_CompareDataService", "formKey", "YBS_AccessLog_Compare", "paras", paras, "clientID",
				clientID)).getJSONObject("data");
		// The second table of the returned document lists the changed fields. Only Name differs
		// between the two loads, so it has exactly one row.
		com.alibaba.fastjson2.JSONArray details = document.getJSONArray("table_list").getJSONObject(1)
				.getJSONArray("all_data_rows");
		assertThat(details).hasSize(1);
		// TableKey, TableName, FieldKey, FieldName, CurrentDocVerVal, DiffDocVerVal, EditStatus
		assertThat(details.getJSONObject(0).getJSONArray("data").subList(2, 7)).containsExactly("Name", "名称",
				"演示二改", "演示二", "修改");

		// Finds DeployCache by scanning every mid function provider for BaseFunImplCluster tables,
		// and calls each entry named DeployCache directly. The call runs with a context whose
		// document is a new YBS_AccessLog_Deploy record with FormKey DemoView. A cluster of any
		// other type adds an empty table and is passed over.
		SessionUtils.processWithContext(clientID, ctx -> {
			com.vellelia.yigo.struct.document.Document deploy = new com.vellelia.yigo.struct.document.Document(
					ctx.getVE().getMetaFactory().getDataObject("YBS_AccessLog_Deploy"), -1);
			deploy.get("YBS_AccessLog_Deploy").append();
			deploy.get("YBS_AccessLog_Deploy").setString("FormKey", "DemoView");
			ctx.setDocument(deploy);
			for (com.vellelia.yigo.parser.IFunctionProvider provider : com.vellelia.yes.mid.parser.MidFunctionImplMap
					.getMidInstance().getProviders()) {
				for (com.vellelia.yigo.parser.IFunImplCluster cluster : provider.getClusters()) {
					Object[][] impls = cluster instanceof com.vellelia.yigo.parser.BaseFunImplCluster
							? ((com.vellelia.yigo.parser.BaseFunImplCluster) cluster).getImplTable() : new Object[0][];
					for (Object[] impl : impls) {
						if ("DeployCache".equals(impl[0])) {
							((com.vellelia.yigo.mid.parser.BaseMidFunctionImpl) impl[1]).evalImpl("DeployCache", ctx, new Object[0], null);
						}
					}
				}
			}
			return null;
		});
		// After the call, the access log service's deploy list must hold DemoView and nothing
		// else.
		assertThat(com.vellelia.scm.yigo.accesslog.filter.service.AccessLogService.getDeployForm()).containsExactly("DemoView");
	}

	@Test
	void loadFormDataCountsRecords() {
		// DemoView lists the two records, so expand_data_type reports TotalRecords 2.
		JSONObject data = json(post("/servlet", "service", "LoadFormData", "formKey", "DemoView", "oid", "-1", "mode",
				"1", "clientID", clientID)).getJSONObject("data");
		assertThat(data.getJSONObject("expand_data_type").getLongValue("TotalRecords")).isEqualTo(2);
		// a list form over a table with a sequence column: its query is sorted, the count is not
		JSONObject details = json(post("/servlet", "service", "LoadFormData", "formKey", "DemoDetailView", "oid", "-1",
				"mode", "1", "clientID", clientID)).getJSONObject("data");
		assertThat(details.getJSONObject("expand_data_type").getLongValue("TotalRecords")).isEqualTo(2);
	}

	@Test
	void attachmentsUploadDownloadAndDelete() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("service", "UploadAttachment");
		form.add("formKey", "Demo");
		form.add("oid", "100");
		form.add("clientID", clientID);
		// Overriding getFilename gives the part a file name, so it is sent as a file upload; the
		// name is what the later .exe refusal turns on.
		form.add("file", new ByteArrayResource("0123456789".getBytes()) {
			@Override
			public String getFilename() {
				return "note.txt";
			}
		});
		// data is the stored path of the upload, ending in the original name; download and delete
		// take it as their handle.
		String path = json(rest.postForEntity("/attach", form, String.class)).getString("data");
		assertThat(path).endsWith("note.txt");

		// set replaces only the file part, so the upload goes to the same form and OID; a run.exe
		// name is refused with the message 不支持该类型的文件上传.
		form.set("file", new ByteArrayResource(new byte[] { 1 }) {
			@Override
			public String getFilename() {
				return "run.exe";
			}
		});
		ResponseEntity<String> refused = rest.postForEntity("/attach", form, String.class);
		assertThat(json(refused).getJSONObject("error").getString("error_info")).contains("不支持该类型的文件上传");

		// Without a Range header, all 10 bytes come back.
		ResponseEntity<byte[]> whole = rest.postForEntity("/attach", request(null, "service", "DownloadAttachment",
				"formKey", "Demo", "path", path, "clientID", clientID), byte[].class);
		assertThat(whole.getBody()).isEqualTo("0123456789".getBytes());
		// Range ends are inclusive: bytes=2-5 on 0123456789 gives the four bytes 2345, answered
		// with 206 and Content-Range bytes 2-5/10.
		ResponseEntity<byte[]> part = rest.postForEntity("/attach", request("bytes=2-5", "service",
				"DownloadAttachment", "formKey", "Demo", "path", path, "clientID", clientID), byte[].class);
		assertThat(part.getStatusCode()).isEqualTo(HttpStatus.PARTIAL_CONTENT);
		assertThat(part.getBody()).isEqualTo("2345".getBytes());
		assertThat(part.getHeaders().getFirst("Content-Range")).isEqualTo("bytes 2-5/10");
		// A start of 20 lies past the end of the 10-byte file, so the answer is 416.
		assertThat(rest.postForEntity("/attach", request("bytes=20-", "service", "DownloadAttachment", "formKey",
				"Demo", "path", path, "clientID", clientID), byte[].class).getStatusCode())
				.isEqualTo(HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE);

		assertThat(json(post("/attach", "service", "DeleteAttachment", "formKey", "Demo", "path", path, "clientID",
				clientID)).getBooleanValue("data")).isTrue();
		// After DeleteAttachment reports true, no file may remain at the path under data.
		assertThat(new File("data", path)).doesNotExist();

		// a file above the in-memory threshold goes through a temporary file, which is removed
		form.set("file", new ByteArrayResource(new byte[20000]) {
			@Override
			public String getFilename() {
				return "large.txt";
			}
		});
		String large = json(rest.postForEntity("/attach", form, String.class)).getString("data");
		// Builds the prefix of this run's upload temp files from the private static UID of
		// DiskFileItem. No file with that prefix may remain in java.io.tmpdir once the upload is
		// done.
		String prefix = "upload_" + ReflectionTestUtils.getField(DiskFileItem.class, "UID");
		assertThat(new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith(prefix))).isEmpty();
		assertThat(json(post("/attach", "service", "DeleteAttachment", "formKey", "Demo", "path", large, "clientID",
				clientID)).getBooleanValue("data")).isTrue();
	}

	/**
	 * Like post(), but it returns an entity with an explicit form-urlencoded content type. It adds
	 * a Range header when range is non-null, and is used where the reply is read as bytes.
	 */
	HttpEntity<MultiValueMap<String, Object>> request(String range, Object... keyValues) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.add((String) keyValues[i], keyValues[i + 1]);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		if (range != null) {
			headers.set("Range", range);
		}
		return new HttpEntity<>(form, headers);
	}

	@Test
	void mobileServicesAreFoundByName() {
		// Hello is registered under the prefix Test as Test_Hello. Its JSON reply is the body
		// itself, not wrapped in data, and carries the session's user ID.
		ResponseEntity<String> hello = post("/mobile/invoke", "name", "Test_Hello", "entry", "home", "who", "Tom",
				"clientID", clientID);
		assertThat(json(hello)).containsEntry("hello", "Tom").containsEntry("userID", 1);
		// A locale field does not change the reply.
		assertThat(json(post("/mobile/invoke", "name", "Test_Hello", "entry", "home", "who", "Tom", "locale", "en",
				"clientID", clientID))).containsEntry("hello", "Tom");
		// Test_Download returns a FileData, so the body is the raw UTF-8 bytes of 你好.
		ResponseEntity<byte[]> file = rest.postForEntity("/mobile/invoke",
				request(null, "name", "Test_Download", "entry", "home", "clientID", clientID), byte[].class);
		assertThat(new String(file.getBody(), StandardCharsets.UTF_8)).isEqualTo("你好");
		// Without an entry field the call fails with error_info 入口为空.
		ResponseEntity<String> noEntry = post("/mobile/invoke", "name", "Test_Hello", "clientID", clientID);
		assertThat(json(noEntry).getJSONObject("error").getString("error_info")).isEqualTo("入口为空");
	}

	@Test
	void excelExportFillsTheTemplate() throws Exception {
		// The template has one Demo_H row with a constant label and field No, one Demo_D row with
		// Item and Qty, and one Demo_H row with Name. In the written sheet these show up on row 0,
		// on rows 1 and 2 for the asserted detail lines, and on row 3.
		MetaExcelWorkbook workbook = new MetaExcelWorkbook("Demo").add(new ExcelSheet("单据")
				.add(new ExcelRow(1, 1, "Demo_H", 20).add(new ExcelCell(1, "const", "单据号", "Demo_H"))
						.add(new ExcelCell(2, "field", "No", "Demo_H")))
				.add(new ExcelRow(3, 2, "Demo_D", 20).add(new ExcelCell(1, "field", "Item", "Demo_D"))
						.add(new ExcelCell(2, "field", "Qty", "Demo_D")))
				.add(new ExcelRow(5, 3, "Demo_H", 20).add(new ExcelCell(1, "field", "Name", "Demo_H"))));
		// The export runs in the logged-in session's context. The document for OID 100 comes from
		// LoadMultiPageDocument, and the name 演示 gains the .xlsx suffix.
		FileData file = SessionUtils.processWithContext(clientID, ctx -> {
			FilterMap filterMap = new FilterMap();
			filterMap.setOID(100);
			return new ExportExcelWithTemplate(ctx, workbook,
					new LoadMultiPageDocument(ctx, filterMap, null).reloadDocument(ctx.getVE().getMetaFactory().getMetaForm("Demo")),
					"演示").exportData();
		});
		assertThat(file.getFileName()).isEqualTo("演示.xlsx");
		try (XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(file.getData()))) {
			Sheet sheet = xlsx.getSheet("单据");
			assertThat(sheet.getRow(0).getCell(0).getStringCellValue()).isEqualTo("单据号");
			assertThat(sheet.getRow(0).getCell(1).getStringCellValue()).isEqualTo("D001");
			assertThat(sheet.getRow(1).getCell(0).getStringCellValue()).isEqualTo("螺丝");
			assertThat(sheet.getRow(2).getCell(1).getNumericCellValue()).isEqualTo(20.5);
			assertThat(sheet.getRow(3).getCell(0).getStringCellValue()).isEqualTo("演示一");
		}
	}

	@Test
	void multiPageExportFillsOnlyItsCellsAndLeavesNoTemporaryFiles(@TempDir File tmp) throws Exception {
		// Sends POI temp files to the JUnit temp directory so the test can check that neither the
		// good export nor the failing one leaves any behind; finally restores the default strategy
		// for the tests that follow.
		TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(tmp));
		try {
			FilterMap filterMap = new FilterMap();
			filterMap.setOID(100);
			// a cell of another source type (here "none") keeps no value of the cell before it
			MetaExcelWorkbook workbook = new MetaExcelWorkbook("Demo").add(new ExcelSheet("单据").add(new ExcelRow(1, 1,
					"Demo_H", 20).add(new ExcelCell(1, "field", "No", "Demo_H")).add(new ExcelCell(2, "none", "-", "Demo_H"))));
			FileData file = SessionUtils.processWithContext(clientID,
					ctx -> new ExportExcelWithMultiPageTemplate(ctx, workbook, filterMap, null, "演示").exportData());
			try (XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(file.getData()))) {
				assertThat(xlsx.getSheet("单据").getRow(0).getCell(0).getStringCellValue()).isEqualTo("D001");
				assertThat(xlsx.getSheet("单据").getRow(0).getCell(1).getStringCellValue()).isEmpty();
			}
			MetaExcelWorkbook unknownField = new MetaExcelWorkbook("Demo").add(new ExcelSheet("单据")
					.add(new ExcelRow(1, 1, "Demo_H", 20).add(new ExcelCell(1, "field", "NoSuchField", "Demo_H"))));
			// An unknown field makes exportData throw; the temp files it created must be gone too.
			assertThatThrownBy(() -> SessionUtils.processWithContext(clientID,
					ctx -> new ExportExcelWithMultiPageTemplate(ctx, unknownField, filterMap, null, "演示").exportData()));
			assertThat(tmp.list()).isEmpty();
		} finally {
			TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy());
		}
	}

	@Test
	void dictionaryExportWritesEveryRecordInEachColumn() throws Exception {
		// Adds 500 units with OID and TLeft 101 to 600, codes U1 to U500 and names 单位1 to 单位500,
		// using H2's system_range. The finally block deletes them by OID.
		jdbc.update("insert into BD_Unit (OID, Code, Name, TLeft) select X + 100, concat('U', X), concat('单位', X), X + 100 "
				+ "from system_range(1, 500)");
		try {
			MetaExcelWorkbook workbook = new MetaExcelWorkbook("Unit").add(new ExcelSheet("单位").add(new ExcelRow(1, 1,
					"BD_Unit", 20).add(new ExcelCell(1, "field", "Code", "BD_Unit")).add(new ExcelCell(2, "field", "Name", "BD_Unit"))));
			FileData file = SessionUtils.processWithContext(clientID,
					ctx -> new ExportDictWithTemplate(ctx, workbook, "Unit", "单位").exportData());
			try (XSSFWorkbook xlsx = new XSSFWorkbook(new ByteArrayInputStream(file.getData()))) {
				Sheet sheet = xlsx.getSheet("单位");
				// Row 0 holds a unit that was there before the insert; U500, the last one added,
				// must appear on row 501 with its name in the next column.
				assertThat(sheet.getRow(0).getCell(1).getStringCellValue()).isEqualTo("个");
				assertThat(sheet.getRow(501).getCell(0).getStringCellValue()).isEqualTo("U500");
				assertThat(sheet.getRow(501).getCell(1).getStringCellValue()).isEqualTo("单位500");
			}
		} finally {
			jdbc.update("delete from BD_Unit where OID > 100");
		}
	}

	@Autowired
	YigoUnsafeInvoker invoker;

	@Test
	void invokerCallsUnsafeServices() throws Exception {
		// Points the invoker at this test's random port. Test_Sum adds 1 and 2.5 to 3.5, compared
		// by value so the scale does not matter.
		ReflectionTestUtils.setField(invoker, "yigoUrl", "http://localhost:" + port);
		List<Object> args = Arrays.asList(1, new BigDecimal("2.5"));
		assertThat(new BigDecimal(invoker.invokeUnsafeService("Test_Sum", args).toString())).isEqualByComparingTo("3.5");
	}
}
