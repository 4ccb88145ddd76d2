/*
 * Front-end entry servlet that turns each GET or POST into a JSON request, sends it to a node
 * through ServiceProcessFactory and writes back the result. doGet fixes the order: locale and
 * client ID are read, preparedRequest fills the JSON, the node name is resolved, and then process
 * adds the caller IP, host and port and dispatches. processResponse then writes any non-empty
 * result. Subclasses override these steps and getResponseContentType. Any Throwable on the way
 * ends as an HTTP 500 with a JSON error body.
 */
package com.vellelia.scm.cloud.yigo.frontend.servlet;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.yigo.frontend.utils.ProcessXSSUtil;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.CommonUtils;
import com.vellelia.scm.eapp.utils.auxiliary.CompressUtils;
import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.comm.NodeMatchUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * web 前端请求
 */
public class ServiceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final static Logger logger = LoggerFactory.getLogger(ServiceServlet.class);

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST and GET share one path.
		doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			req.setCharacterEncoding("UTF-8");
			resp.setCharacterEncoding("UTF-8");

			// The appkey header names the target node; a blank value or "Global" is replaced by
			// the default node below.
			String nodeName = req.getHeader("appkey");
			String locale = HttpUtils.getCookieValue(req, "locale");
			String language = null;
			// Language is the part before the first '-', e.g. "zh-CN" gives "zh" and "en" stays
			// "en".
			if (StringUtils.isNotBlank(locale)) {
				int index = locale.indexOf('-');
				language = index == -1 ? locale : locale.substring(0, index);
			}
			String clientID = getClientID(req);
			JSONObject requestJson = new JSONObject();

			if (StringUtils.isNotBlank(locale)) {
				// Put before preparedRequest, so a request parameter named locale or language
				// overwrites these values.
				requestJson.put("locale", locale);
				requestJson.put("language", language);
			}

			preparedRequest(requestJson, req, resp);

			// A new ID is made only when neither the cookie nor the header had one; it is added
			// after preparedRequest, so it overrides a "clientID" parameter.
			if (StringUtils.isBlank(clientID)) {
				clientID = CommonUtils.getUUID();
				Cookie cookie = new Cookie("clientID", clientID);
				cookie.setHttpOnly(true);
				resp.addCookie(cookie);
			}

			if (StringUtils.isNotBlank(clientID)) {
				requestJson.put("clientID", clientID);
			}

			// 获取节点名称
			if (StringUtils.isBlank(nodeName) || "Global".equals(nodeName)) {
				nodeName = CommUtils.getDefaultNodeName();
			}

			// 获取请求服务命令
			String serviceCmd = requestJson.getString("service");
			String cmd = requestJson.getString("cmd");

			if (StringUtils.isNotBlank(cmd)) {
				serviceCmd += "/" + cmd;
			}

			/**
			 除表单权限设置服务外，存在formKey时换成表单所在节点处理
			 */
			if (!"SetRightsService/LoadFormRightsData".equals(serviceCmd)
					&& !"SetRightsService/SaveFormRights".equals(serviceCmd) && requestJson.containsKey("formKey")) {
				// A non-blank formKey sends the request to the form's node, overriding the appkey
				// header.
				String formKey = requestJson.getString("formKey");
				if (StringUtils.isNotBlank(formKey)) {
					nodeName = NodeMatchUtils.getFormNode(formKey);
				}
			}

			process(nodeName, requestJson, req, resp);
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);

			JSONObject errorJsonObj = new JSONObject();
			errorJsonObj.put("error_code", -1);
			// The message is passed through XSS stripping before it is echoed back.
			errorJsonObj.put("error_info", ProcessXSSUtil.stripXss(e.getMessage()));

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("success", false);
			jsonObj.put("error", errorJsonObj);

			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.setContentType(getResponseContentType());

			try (PrintWriter pw = resp.getWriter()) {
				pw.write(jsonObj.toString());
				pw.flush();
			}
		}
	}

	protected void preparedRequest(JSONObject requestJson, HttpServletRequest request, HttpServletResponse response)
			throws Throwable {
		// Each parameter except yigoData is copied as a string; for a multi-valued parameter
		// getParameter yields only the first value.
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			//yigoData参数单独处理
			if (name.equals("yigoData")) {
				continue;
			}

			String value = request.getParameter(name);
			requestJson.put(name, value);
		}

		// 如果存在yigoData，则继续处理
		String yigoData = request.getParameter("yigoData");
		if (StringUtils.isNotEmpty(yigoData)) {
			// 字符串数据解包，从Base64到解压(压缩字符串)
			byte[] zipData = Base64.decodeBase64(yigoData);
			try (ByteArrayInputStream bais = new ByteArrayInputStream(zipData)) {
				yigoData = this.decompress(bais, "UTF-8");

				JSONObject yigoDataJsonObj = JSONObject.parseObject(yigoData);
				for (Iterator<String> iterator = yigoDataJsonObj.keySet().iterator(); iterator.hasNext(); ) {
					String name = iterator.next();
					Object value = yigoDataJsonObj.get(name);

					String strValue = null != value ? value.toString() : "";
					requestJson.put(name, strValue);
				}
			}
		}
	}

	protected void process(String nodeName, JSONObject requestJson, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		// 获取IP地址
		String ipAddr = HttpUtils.getIpAddress(request);
		// 获取协议
		String forwardedProtocol = request.getHeader("x-forwarded-proto");
		// 获取主机
		String forwardedHost = request.getHeader("x-forwarded-host");
		// 获取路径前缀
		String forwardedPrefix = request.getHeader("x-forwarded-prefix");

		String requestUrl;
		// Forwarded protocol and host are used only when both are present, with the prefix
		// appended; otherwise the servlet's own request URL is used.
		if (StringUtils.isNotBlank(forwardedProtocol) && StringUtils.isNotBlank(forwardedHost)) {
			requestUrl = forwardedProtocol + "://" + forwardedHost;
			if (StringUtils.isNotBlank(forwardedPrefix)) {
				requestUrl += forwardedPrefix;
			}
		} else {
			requestUrl = request.getRequestURL().toString();
		}

		int index = requestUrl.indexOf("//");
		int sIndex = requestUrl.indexOf("/", index + 2);
		String sRequestUrl;
		if (sIndex == -1) {
			sRequestUrl = requestUrl.substring(index + 2);
		} else {
			sRequestUrl = requestUrl.substring(index + 2, sIndex);
		}

		int tIndex = sRequestUrl.indexOf(":");
		String host, port;
		if (tIndex == -1) {
			host = sRequestUrl;
			port = requestUrl.startsWith("https:") ? "443" : "80";
		} else {
			host = sRequestUrl.substring(0, tIndex);
			port = sRequestUrl.substring(tIndex + 1);
		}

		String serviceCmd = requestJson.getString("service");
		String cmd = requestJson.getString("cmd");

		if (StringUtils.isNotBlank(cmd)) {
			serviceCmd += "/" + cmd;
		}

		// These overwrite any request keys of the same names.
		requestJson.put("reqIP", ipAddr);
		requestJson.put("host", host);
		requestJson.put("port", port);

		String result = ServiceProcessFactory.process(nodeName, serviceCmd, requestJson, response);

		// A null or empty result writes no body.
		if (StringUtils.isNotEmpty(result)) {
			processResponse(request, response, serviceCmd, requestJson, result);
		}
	}

	protected void processResponse(HttpServletRequest request, HttpServletResponse response, String serviceCmd,
			JSONObject requestJson, String result) throws IOException {
		// The content type is set before getWriter so the charset applies to the writer.
		response.setContentType(getResponseContentType());
		try (PrintWriter pw = response.getWriter()) {
			pw.write(result);
			pw.flush();
		}
	}

	/**
	 * The cookie wins over the header; the result may be null or blank.
	 */
	private String getClientID(HttpServletRequest req) {
		String clientId = HttpUtils.getCookieValue(req, "clientID");
		if (StringUtils.isBlank(clientId)) {
			clientId = req.getHeader("clientID");
		}

		return clientId;
	}

	// 解压缩GZIP数据并按UTF-8转为字符串，失败时返回null
	private String decompress(InputStream is, String enc) {
		try {
			byte[] bytes = CompressUtils.decompressGZip(is);
			return org.apache.commons.codec.binary.StringUtils.newString(bytes, "UTF-8");
		} catch (CommonException e) {
			return null;
		}
	}

	/**
	 * Default JSON type; AttachmentServlet overrides it with text/html.
	 */
	protected String getResponseContentType() {
		return "application/json;charset=UTF-8";
	}
}
