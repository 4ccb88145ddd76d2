/*
 * Handles POST /mobile/invoke. It builds one JSON argument object from request parameters, request
 * context (tenant, application, caller IP, origin host and port, locale) and, when asked, an
 * AES-decrypted payload. Uploaded files are gzip-compressed and Base64-encoded, then everything
 * goes to MobileServiceProcess. The result is either streamed back as a file or image, or written
 * as text that is AES-encrypted and wrapped when AES is enabled. Any Throwable ends in
 * processException, which writes a 500 JSON error body, encrypted the same way.
 */
package com.vellelia.scm.yigo.frontend.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.attachment.AttachmentCheckHandler;
import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.service.MobileServiceProcess;
import com.vellelia.scm.yigo.frontend.utils.FrontendUtils;
import com.vellelia.scm.yigo.frontend.utils.ProcessXSSUtil;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.security.crypto.CommonEncryptUtils;
import com.gitlab.summercattle.commons.security.crypto.constants.CommonEncryptType;
import com.gitlab.summercattle.commons.security.crypto.constants.PaddingType;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/mobile")
public class MobileServiceController {
	private static final Logger logger = LoggerFactory.getLogger(MobileServiceController.class);
	
	/**
	 * The same key decrypts requests and encrypts responses; its bytes come from String.getBytes
	 * with the platform charset.
	 */
	@Value(value = "${yigo.frontend.aes.key:1234567812345678}")
	private String secretKey;

	@Autowired
	private MobileServiceProcess mobileServiceProcess;

	@Value(value = "${yigo.frontend.aes.enabled:false}")
	private boolean aesEnabled;

	/**
	 * When absent, uploaded files are passed on without any check.
	 */
	@Autowired(required = false)
	private AttachmentCheckHandler attachmentCheckHandler;
	
	@PostMapping(path = "/invoke")
	public void invoke(@RequestHeader(name = "user-agent") String userAgent,
			@RequestParam(required = false) Map<String, Object> arguments,
			@RequestParam(name = "files", required = false) MultipartFile[] files, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// A Map bound with @RequestParam receives every request parameter, so values are
			// strings and the casts below rely on that.
			if (arguments == null) {
				throw new CommonException("参数为空");
			}

			String name = null;
			String entry = null;
			String action = null;
			JSONObject argumentsJson = new JSONObject();

			// These come from FrontendUtils rather than the parameters; keys named locale,
			// clientID and tenant in the parameters or the payload are skipped below.
			String locale = FrontendUtils.getLocale(request);
			String clientID = FrontendUtils.getClientID(request);
			String tenant = FrontendUtils.getTenant(request);
			if (StringUtils.isNotBlank(tenant)) {
				argumentsJson.put("tenant", tenant);
			}
			
			String application = FrontendUtils.getParamValue(request, "application");
			if (StringUtils.isNotBlank(application)) {
				argumentsJson.put("application", application);
			}

			String ipAddr = HttpUtils.getIpAddress(request);
			String source = request.getHeader("Origin");
			if (StringUtils.isBlank(source)) {
				source = request.getHeader("Referer");
			}
			if (StringUtils.isBlank(source)) {
				source = request.getRequestURL().toString();
			}

			// A header that is not a valid URL makes this throw MalformedURLException, which
			// reaches processException.
			URL requestURL = new URL(source);
			String host = requestURL.getHost();

			int port = requestURL.getPort();
			if (port == -1) {
				port = requestURL.getDefaultPort();
			}
			
			argumentsJson.put("reqIP", ipAddr);
			argumentsJson.put("host", host);
			argumentsJson.put("port", port);

			// The presence of needDecrypt is enough, whatever its value. Without it, plain
			// parameters are used even when AES is on.
			if (aesEnabled && StringUtils.isNotBlank(secretKey) && arguments.containsKey("needDecrypt")) {
				String data = (String) arguments.get("data");
				if (StringUtils.isBlank(data)) {
					throw new CommonException("加密数据为空");
				}
				// data is Base64-decoded, AES/ECB/PKCS5-decrypted and read as UTF-8, and the
				// result must be a JSON object.
				String decryptData = org.apache.commons.codec.binary.StringUtils.newStringUtf8(
						CommonEncryptUtils.decyrptECB(CommonEncryptType.AES, Base64.decodeBase64(data.getBytes()),
								secretKey.getBytes(), PaddingType.PKCS5Padding));
				if (!JSON.isValidObject(decryptData)) {
					throw new CommonException("数据内容'" + decryptData + "'异常");
				}
				// Plain parameters are copied first and decrypted keys second, so the payload wins
				// on clashes. Example: parameter name=A with payload {"name":"B"} gives name B.
				for (Iterator<String> iterator = arguments.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					if (key.equals("name")) {
						name = (String) arguments.get("name");
						continue;
					}
					if (key.equals("entry")) {
						entry = (String) arguments.get("entry");
						continue;
					}
					if (key.equals("action")) {
						action = (String) arguments.get("action");
						continue;
					}

					// needDecrypt and data are transport fields and are not passed to the service.
					if (key.equals("needDecrypt") || key.equals("data") || key.equals("locale") || key.equals("clientID") || key.equals("tenant")) {
						continue;
					}

					argumentsJson.put(key, arguments.get(key));
				}

				JSONObject paramJson = JSON.parseObject(decryptData);
				for (Iterator<String> iterator = paramJson.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					if (key.equals("name")) {
						name = paramJson.getString("name");
						continue;
					}
					if (key.equals("entry")) {
						entry = paramJson.getString("entry");
						continue;
					}
					if (key.equals("action")) {
						action = paramJson.getString("action");
						continue;
					}
					if (key.equals("locale") || key.equals("clientID") || key.equals("tenant")) {
						continue;
					}
					argumentsJson.put(key, paramJson.get(key));
				}
			} else {
				// Plain path: name, entry and action are taken out, and every other parameter
				// apart from the context keys is copied.
				name = (String) arguments.get("name");
				entry = (String) arguments.get("entry");
				action = (String) arguments.get("action");

				for (Iterator<String> iterator = arguments.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					if (key.equals("locale") || key.equals("clientID") || key.equals("tenant") || key.equals("name") || key.equals("entry") || key.equals("action")) {
						continue;
					}
					argumentsJson.put(key, arguments.get(key));
				}
			}

			String language = null;
			if (StringUtils.isNotBlank(locale)) {
				// The language is the text before the first hyphen: "zh-CN" gives "zh", and "en"
				// stays "en".
				int index = locale.indexOf('-');
				language = index >= 0 ? locale.substring(0, index) : locale;
			}

			// Written after the copy loops, so a parameter named language is overwritten whenever
			// a locale exists.
			if (StringUtils.isNotBlank(locale)) {
				argumentsJson.put("locale", locale);
				argumentsJson.put("language", language);
			}

			// name and entry are required, but action may stay null.
			if (StringUtils.isBlank(name)) {
				throw new CommonException("服务名为空");
			}

			if (StringUtils.isBlank(entry)) {
				throw new CommonException("入口为空");
			}

			JSONArray fileDataArray = new JSONArray();
			if (files != null && files.length > 0) {
				for (MultipartFile file : files) {
					String fileName = file.getOriginalFilename();
					byte[] bytes = file.getBytes();
					// The handler can reject a file by throwing, which aborts the whole request
					// before the service is called.
					if(attachmentCheckHandler != null) {
						attachmentCheckHandler.check(fileName, bytes);
					}
					JSONObject fileDataJson = new JSONObject();
					fileDataJson.put("fileName", fileName);
					// Gzip then URL-safe Base64 lets binary content sit in the JSON string;
					// processResponse reverses this for returned files.
					fileDataJson.put("data", Base64.encodeBase64URLSafeString(CompressUtils.compress("gz", bytes)));
					fileDataArray.add(fileDataJson);
				}
			}

			// Both payloads are sent as JSON text, and files is "[]" when nothing was uploaded.
			ServiceProcessResponse serviceProcessResponse = mobileServiceProcess.process(clientID, entry, action, name,
					fileDataArray.toString(), argumentsJson.toString());

			// A null result writes nothing, leaving the container's default empty response.
			if (serviceProcessResponse != null) {
				processResponse(serviceProcessResponse, userAgent, response);
			}
		} catch (Throwable e) {
			processException(e, response);
		}
	}

	/**
	 * With AES on and a non-blank key, the whole text is encrypted and sent as
	 * {"data":...,"needDecrypt":true}, the same shape the request uses. Otherwise the text is
	 * returned unchanged.
	 */
	private String processResp(String resp) {
		if (aesEnabled && StringUtils.isNotBlank(secretKey)) {
			byte[] byteArray = resp.getBytes();
			try {
				String encryptedData = Base64.encodeBase64String(
						CommonEncryptUtils.encryptECB(CommonEncryptType.AES, byteArray, secretKey.getBytes(), PaddingType.PKCS5Padding));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("data", encryptedData);
				jsonObj.put("needDecrypt", true);
				return jsonObj.toString();
			} catch (CommonException e) {
				// Encryption failures become runtime exceptions; thrown from processException, one
				// would escape the handler.
				throw ExceptionWrapUtils.wrapRuntime(e);
			}
		}
		return resp;
	}

	/**
	 * Both codes default to -1. errorCode is set only by a YigoCommonException whose code is
	 * YIGO_EXCEPTION. code comes from CommonException or CommonRuntimeException and becomes
	 * SYSTEM_EXCEPTION when the direct cause is an IllegalStateException.
	 */
	private void processException(Throwable e, HttpServletResponse response) {
		logger.error(e.getMessage(), e);
		int code = -1;
		int errorCode = -1;
		
		if (e instanceof YigoCommonException) {
			YigoCommonException yigoCommonException = (YigoCommonException)e;
			if(yigoCommonException.getCode() == YigoConstants.YIGO_EXCEPTION) {
				errorCode = yigoCommonException.getExceptionCode();
			}
		}
		
		if (e instanceof CommonException) {
			code = ((CommonException) e).getCode();
			Throwable cause = e.getCause();
			if (cause != null && cause instanceof IllegalStateException) {
				code = YigoConstants.SYSTEM_EXCEPTION;
			}
		} else if (e instanceof CommonRuntimeException) {
			code = ((CommonRuntimeException) e).getCode();
			Throwable cause = e.getCause();
			if (cause != null && cause instanceof IllegalStateException) {
				code = YigoConstants.SYSTEM_EXCEPTION;
			}
		}

		JSONObject errorJsonObj = new JSONObject();
		errorJsonObj.put("code", code);
		errorJsonObj.put("error_code", errorCode);
		// The message goes through ProcessXSSUtil.stripXss before being echoed to the client.
		errorJsonObj.put("error_info", ProcessXSSUtil.stripXss(e.getMessage()));

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("success", false);
		jsonObj.put("error", errorJsonObj);

		// Every failure uses status 500; the JSON body carries the detail.
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/plain;charset=UTF-8");

		// An IOException while writing the error is silently dropped.
		try (PrintWriter pw = response.getWriter()) {
			pw.write(processResp(jsonObj.toString()));
			pw.flush();
		} catch (IOException e1) {
		}
	}

	/**
	 * A file result is JSON carrying data (gzip plus Base64), isImage, format, fileName and an
	 * optional checkCode.
	 */
	private void processResponse(ServiceProcessResponse serviceProcessResponse, String userAgent,
			HttpServletResponse response) throws IOException, CommonException {
		if (serviceProcessResponse.isFile()) {
			JSONObject resultJson = JSON.parseObject(serviceProcessResponse.getResponse());
			byte[] bytes = CompressUtils.decompress("gz", Base64.decodeBase64(resultJson.getString("data")));
			// Images are sent with content type image/<format>, and a blank format is rejected.
			if (resultJson.getBooleanValue("isImage")) {
				String format = resultJson.getString("format");
				if (StringUtils.isBlank(format)) {
					throw new CommonException("图片格式为空");
				}
				response.setContentType("image/" + format);
			} else {
				String fileName = resultJson.getString("fileName");

				response.setContentType("application/octet-stream");
				// URLEncoder encodes spaces as "+" in this header.
				response.setHeader("filename", URLEncoder.encode(fileName, "UTF-8"));
				if (resultJson.containsKey("checkCode")) {
					response.setHeader("checkCode", resultJson.getString("checkCode"));
				}
				// User agents containing "msie" or "like gecko" (any case) get percent-encoding
				// with "+" turned into "%20", for example "a b.txt" becomes "a%20b.txt". Others
				// get the UTF-8 bytes reinterpreted as ISO-8859-1, so the raw header bytes are
				// UTF-8.
				if (userAgent.toLowerCase().contains("msie") || userAgent.toLowerCase().contains("like gecko")) {
					fileName = URLEncoder.encode(fileName, "UTF-8");
					fileName = fileName.replaceAll("\\+", "%20");
				} else {
					fileName = org.apache.commons.codec.binary.StringUtils.newStringIso8859_1(
							org.apache.commons.codec.binary.StringUtils.getBytesUtf8(fileName));
				}
				response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			}
			// try-with-resources closes the output stream after the single write.
			try (ServletOutputStream sos = response.getOutputStream()) {
				sos.write(bytes);
				sos.flush();
			}
		} else {
			// Text results go through processResp, so they are encrypted exactly when errors are.
			response.setContentType("text/plain;charset=UTF-8");
			try (PrintWriter pw = response.getWriter()) {
				pw.write(processResp(serviceProcessResponse.getResponse()));
				pw.flush();
			}
		}
	}
}
