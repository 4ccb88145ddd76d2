/*
 * Calls a named extension service on a Yigo server by HTTP form POST and returns the reply's data
 * node. Both invokeUnsafeService overloads encode each parameter with getJsonValue into a
 * {dataType, value} object and then pass the request to invokeGeneralService. The list overload
 * uses command InvokeExtService and the map overload uses InvokeExtService2. invokeGeneralService
 * adds mode, service and cmd, posts to yigoUrl plus servlet, and turns an error node into a
 * CommonException.
 */
package com.vellelia.scm.yigo.invoker;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonResponseException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.gitlab.summercattle.commons.utils.reflect.ClassType;
import com.gitlab.summercattle.commons.utils.reflect.ReflectUtils;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Component
public class YigoUnsafeInvoker {

	/**
	 * The trailing slash is optional because invokeGeneralService adds one. A blank value makes
	 * every call throw before any request is sent.
	 */
	@Value("${yigo.url}")
	private String yigoUrl;

	/**
	 * A null list leaves out paras entirely. Each element keeps its list position, and the array
	 * is sent as a JSON string. For example, [5] gives one entry with dataType 7 and value 5.
	 */
	public Object invokeUnsafeService(String serviceName, List<Object> parameters) throws CommonException {
		JSONObject requestJson = new JSONObject();
		requestJson.put("extSvrName", serviceName);
		if (parameters != null) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < parameters.size(); i++) {
				jsonArray.add(getJsonValue(parameters.get(i)));
			}
			requestJson.put("paras", jsonArray.toString());
		}
		return this.invokeGeneralService("InvokeUnsafeService", "InvokeExtService", requestJson);
	}

	/**
	 * Here paras is a nested JSON object keyed by parameter name rather than a string. A null map
	 * leaves it out.
	 */
	public Object invokeUnsafeService(String serviceName, Map<String, Object> parameters) throws CommonException {
		JSONObject requestJson = new JSONObject();
		requestJson.put("extSvrName", serviceName);
		if (parameters != null) {
			JSONObject parametersJson = new JSONObject();
			Iterator<String> iterator = parameters.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				parametersJson.put(key, getJsonValue(parameters.get(key)));
			}
			requestJson.put("paras", parametersJson);
		}
		return this.invokeGeneralService("InvokeUnsafeService", "InvokeExtService2", requestJson);
	}

	/**
	 * A null value gives dataType -1 with a null value instead of failing. Any class outside the
	 * branches below throws, naming its ClassType.
	 */
	private JSONObject getJsonValue(Object value) throws CommonException {
		JSONObject valueJson = new JSONObject();
		int dataType = -1;
		Object convertedValue = null;
		if (value != null) {
			ClassType classType = ReflectUtils.getClassType(value.getClass());
			if (classType == ClassType.BigDecimal || classType == ClassType.Double) {
				dataType = YigoConstants.USER_NUMERIC;
				// The value is converted first to BigDecimal and then to String.
				convertedValue = ReflectUtils.convertValue(ClassType.String,
						ReflectUtils.convertValue(ClassType.BigDecimal, value));
			} else if (classType == ClassType.BigInteger || classType == ClassType.Short || classType == ClassType.Long
					|| classType == ClassType.Int) {
				dataType = YigoConstants.USER_LONG;
				// Every integral kind shares USER_LONG, so Short 3 and BigInteger 3 both reach the
				// server as Long 3.
				convertedValue = ReflectUtils.convertValue(ClassType.Long, value);
			} else if (classType == ClassType.Boolean) {
				dataType = YigoConstants.USER_BOOLEAN;
				convertedValue = value;
			} else if (classType == ClassType.Date || classType == ClassType.SqlDate || classType == ClassType.Timestamp
					|| classType == ClassType.Time) {
				dataType = YigoConstants.USER_DATETIME;
				// Every date or time kind goes through Date to its millisecond count.
				convertedValue = new Long(((Date) ReflectUtils.convertValue(ClassType.Date, value)).getTime());
			} else if (classType == ClassType.String || classType == ClassType.Char) {
				dataType = YigoConstants.USER_STRING;
				convertedValue = ReflectUtils.convertValue(ClassType.String, value);
			} else {
				throw new CommonException("不支持的类型'" + classType.toString() + "'");
			}
		}
		valueJson.put("dataType", dataType);
		valueJson.put("value", convertedValue);
		return valueJson;
	}

	@SuppressWarnings("unchecked")
	private Object invokeGeneralService(String service, String cmd, JSONObject parameters) throws CommonException {
		if (StringUtils.isBlank(yigoUrl)) {
			throw new CommonException("Yigo2.0地址为空");
		}

		// service and cmd are reserved because they are set below; rejecting them keeps a caller
		// value from being silently overwritten.
		if (parameters.containsKey("service")) {
			throw new CommonException("参数里不能有service键值的信息");
		}
		if (parameters.containsKey("cmd")) {
			throw new CommonException("参数里不能有cmd键值的信息");
		}
		String serviceUrl = yigoUrl;
		if (!serviceUrl.endsWith("/")) {
			serviceUrl += "/";
		}
		serviceUrl += "servlet";

		// mode defaults to 1 only when absent, so a value set by the caller is kept.
		if (!parameters.containsKey("mode")) {
			parameters.put("mode", 1);
		}
		parameters.put("service", service);
		parameters.put("cmd", cmd);

		String strRequestParametersJson = parameters.toString();
		MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
		// 长度较小时逐个参数提交，否则gzip压缩后Base64编码放入yigoData提交
		if (strRequestParametersJson.length() < 20000) {
			// Each top-level key becomes its own form field holding its string form. A request of
			// 25000 characters would instead be gzipped, Base64 encoded and sent as the single
			// field yigoData.
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				map.add(key, parameters.getString(key));
			}
		} else {
			String compressedData = Base64.encodeBase64String(CompressUtils.compress("gz",
					org.apache.commons.codec.binary.StringUtils.getBytesUtf8(strRequestParametersJson)));
			map.add("yigoData", compressedData);
		}
		// The bean is fetched from the Spring context on every call, so the context must be
		// running first.
		RestTemplateUtils restTemplateUtils = SpringContext.getBean(RestTemplateUtils.class);
		String resp;
		try {
			// A CommonResponseException still carries the response body, which is parsed below so
			// the server's error details can be reported. Other failures are rethrown.
			resp = restTemplateUtils.post(serviceUrl, MediaType.APPLICATION_FORM_URLENCODED, null, map, String.class);
		} catch (CommonException e) {
			if (e instanceof CommonResponseException) {
				resp = ((CommonResponseException) e).getResponse();
			} else {
				throw e;
			}
		}
		JSONObject resultJson = JSON.parseObject(resp);
		// data is returned whenever present, even if an error node is also present.
		if (resultJson.containsKey("data")) {
			return resultJson.getObject("data", Object.class);
		}
		JSONObject errorJson = resultJson.getJSONObject("error");
		// A missing code reads as 0. Codes 0 and -1 give a plain exception, and other codes are
		// passed on.
		int errorCode = errorJson == null ? 0 : errorJson.getIntValue("error_code");
		if (errorJson != null && errorJson.containsKey("error_info")) {
			String error = errorJson.getString("error_info");
			if (StringUtils.isNotBlank(error)) {
				if (errorCode == 0 || errorCode == -1) {
					throw new CommonException(error);
				} else {
					throw new CommonException(errorCode, error);
				}
			}
		}
		// Reached when error or its error_info is absent or blank.
		throw new CommonException("Yigo服务器有异常错误");
	}
}
