/*
 * Turns an HTTP request into a JSON request for a ServiceProcess and writes the text result back.
 * doGet gathers the request parameters through preparedRequest, then fills in locale, language and
 * client ID. It answers 403 when there is no client ID and the service is not DEE. Otherwise the
 * protected process adds the caller's IP, host and port, calls the ServiceProcess, and hands a
 * non-null result to processResponse. Any Throwable on this path becomes a 500 reply whose JSON
 * body holds a code, an error code and the message after XSS stripping.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.service.servlet;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.vellelia.scm.yigo.frontend.utils.FrontendUtils;
import com.vellelia.scm.yigo.frontend.utils.ProcessXSSUtil;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ServiceServlet.class);

	public ServiceServlet(ServiceProcess serviceProcess) {
		this.serviceProcess = serviceProcess;
	}

	private ServiceProcess serviceProcess;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST and GET go through the same path, so parameters and yigoData work with either
		// method.
		this.doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			req.setCharacterEncoding("UTF-8");
			resp.setCharacterEncoding("UTF-8");
			JSONObject requestJson = new JSONObject();
			this.preparedRequest(requestJson, req, resp);
			// Values from FrontendUtils win over request parameters; a locale of "zh-CN" gives
			// language "zh", and "en" gives "en".
			String locale = FrontendUtils.getLocale(req);
			if (StringUtils.isBlank(locale)) {
				locale = requestJson.optString("locale");
			}
			String language = null;
			if (StringUtils.isNotBlank(locale)) {
				int index = locale.indexOf('-');
				language = index >= 0 ? locale.substring(0, index) : locale;
			}
			if (StringUtils.isNotBlank(locale)) {
				requestJson.put("locale", locale);
				requestJson.put("language", language);
			}
			String clientID = FrontendUtils.getClientID(req);
			if (StringUtils.isBlank(clientID)) {
				clientID = requestJson.optString("clientID");
			}
			if (StringUtils.isNotBlank(clientID)) {
				requestJson.put("clientID", clientID);
			}
			// getString throws if "service" is absent, which ends in the catch block as a 500
			// reply.
			String service = requestJson.getString("service");
			String serviceCmd = requestJson.optString("cmd");
			logger.debug("service:" + service + (StringUtils.isNotBlank(serviceCmd) ? ",cmd:" + serviceCmd : "") + ",requestJson:" + requestJson);
			// Only the DEE service may be called without a logged-in client
			boolean forbidden = false;
			if (StringUtils.isBlank(clientID) && !"DEE".equals(service)) {
				forbidden = true;
			}
			if (forbidden) {
				logger.warn("用户未登录,被禁止访问,service:" + service + (StringUtils.isNotEmpty(serviceCmd) ? ",cmd:" + serviceCmd : ""));
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			} else {
				this.process(req, resp, requestJson);
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			// -1 stays as the code when the Throwable is neither a CommonException nor a
			// CommonRuntimeException, and as the error code unless a YigoCommonException carries
			// the YIGO_EXCEPTION code.
			int code = -1;
			int errorCode = -1;
			if (e instanceof YigoCommonException) {
				YigoCommonException yigoCommonException = (YigoCommonException) e;
				if (yigoCommonException.getCode() == YigoConstants.YIGO_EXCEPTION) {
					errorCode = yigoCommonException.getExceptionCode();
				}
			}
			if (e instanceof CommonException) {
				code = ((CommonException) e).getCode();
				Throwable cause = e.getCause();
				// A cause of IllegalStateException overrides the exception's own code with
				// SYSTEM_EXCEPTION.
				if (null != cause && cause instanceof IllegalStateException) {
					code = YigoConstants.SYSTEM_EXCEPTION;
				}
			} else if (e instanceof CommonRuntimeException) {
				code = ((CommonRuntimeException) e).getCode();
				Throwable cause = e.getCause();
				if (null != cause && cause instanceof IllegalStateException) {
					code = YigoConstants.SYSTEM_EXCEPTION;
				}
			}

			JSONObject errorJsonObj = new JSONObject();
			errorJsonObj.put("code", code);
			errorJsonObj.put("error_code", errorCode);
			errorJsonObj.put("error_info", ProcessXSSUtil.stripXss(e.getMessage()));

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("success", false);
			jsonObj.put("error", errorJsonObj);

			// The error body is written with the same plain-text content type as a normal reply,
			// and the writer is closed afterwards.
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.setContentType("text/plain;charset=UTF-8");
			try (PrintWriter pw = resp.getWriter()) {
				pw.write(jsonObj.toString());
				pw.flush();
			}
		}
	}

	/**
	 * Each plain parameter is copied as a string, taking only the first value of a repeated name.
	 */
	protected void preparedRequest(JSONObject requestJson, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		@SuppressWarnings("unchecked")
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			if (!"yigoData".equals(name)) {
				String value = request.getParameter(name);
				requestJson.put(name, value);
			}
		}
		// yigoData carries base64-encoded gzip-compressed JSON
		String yigoData = request.getParameter("yigoData");
		// Keys from yigoData are put after the plain parameters, so a key in both places keeps the
		// yigoData value, stored as a string.
		if (StringUtils.isNotEmpty(yigoData)) {
			byte[] zipData = Base64.decodeBase64(yigoData);
			try (ByteArrayInputStream bais = new ByteArrayInputStream(zipData)) {
				// A decode or decompress failure propagates to doGet's catch block.
				byte[] bytes = CompressUtils.decompress("gz", bais);
				String jsonStr = org.apache.commons.codec.binary.StringUtils.newString(bytes, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				for (String name : jsonObject.keySet()) {
					Object value = jsonObject.get(name);
					String strValue = null != value ? value.toString() : "";
					requestJson.put(name, strValue);
				}
			}
		}
	}

	/**
	 * Adds reqIP, host and port to the request JSON, and builds the service command from service
	 * and cmd, e.g. "Bill" with cmd "Save" gives "Bill/Save".
	 */
	protected void process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, JSONObject requestJson) throws Throwable {
		String ipAddr = HttpUtils.getIpAddress(httpRequest);

		// The host and port come from Origin, then Referer, then the request URL, whichever is
		// first non-blank; a malformed value makes new URL throw.
		String source = httpRequest.getHeader("Origin");
		if (StringUtils.isBlank(source)) {
			source = httpRequest.getHeader("Referer");
		}
		if (StringUtils.isBlank(source)) {
			source = httpRequest.getRequestURL().toString();
		}
		URL requestURL = new URL(source);
		String host = requestURL.getHost();
		int port = requestURL.getPort();
		// A URL without an explicit port reports -1, so e.g. an https source with no port yields
		// 443.
		if (port == -1) {
			port = requestURL.getDefaultPort();
		}

		String serviceCmd = requestJson.getString("service");
		String cmd = requestJson.optString("cmd");
		if (StringUtils.isNotBlank(cmd)) {
			serviceCmd += "/" + cmd;
		}
		requestJson.put("reqIP", ipAddr);
		requestJson.put("host", host);
		requestJson.put("port", port);

		// A null result writes no body, leaving the servlet's default reply.
		ServiceProcessResponse serviceProcessResponse = this.process(httpRequest, httpResponse, serviceCmd, requestJson);
		if (serviceProcessResponse != null) {
			this.processResponse(httpRequest, httpResponse, serviceCmd, requestJson, serviceProcessResponse);
		}
	}

	/**
	 * Writes only the response text from the ServiceProcessResponse; subclasses may override this
	 * to use the other fields.
	 */
	protected void processResponse(HttpServletRequest request, HttpServletResponse response, String serviceCmd, JSONObject requestJson,
			ServiceProcessResponse serviceProcessResponse) throws Throwable {
		response.setContentType(this.getResponseContentType());
		try (PrintWriter pw = response.getWriter()) {
			pw.write(serviceProcessResponse.getResponse());
			pw.flush();
		}
	}

	/**
	 * Subclasses can override this to change the success content type; the error path in doGet
	 * keeps its own fixed value.
	 */
	protected String getResponseContentType() {
		return "text/plain;charset=UTF-8";
	}

	private ServiceProcessResponse process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String serviceCmd, JSONObject requestJson)
			throws CommonException {
		// optString yields an empty string for a missing clientID, which only the DEE service can
		// reach; the native-data flag is always passed as false.
		String clientID = requestJson.optString("clientID");

		return serviceProcess.process(clientID, false, requestJson.toString());
	}
}
