/*
 * Encrypts a request and its response with AES under a shared key. When the request sets
 * needDecrypt, its "data" parameter is decoded: Base64, then AES in ECB mode with PKCS5 padding,
 * then UTF-8 text. The decoded fields are put into a wrapping request's parameter map. The chain
 * then writes into a buffering response, and those bytes are encrypted the same way and sent as a
 * JSON envelope. A blank key or a non-HTTP request skips all of this.
 */
package com.vellelia.scm.yigo.frontend.filter;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.security.crypto.CommonEncryptUtils;
import com.gitlab.summercattle.commons.security.crypto.constants.CommonEncryptType;
import com.gitlab.summercattle.commons.security.crypto.constants.PaddingType;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class AESFilter implements Filter {
	/**
	 * The key's bytes serve directly as the AES key for both directions; a blank value turns the
	 * filter into a plain pass-through.
	 */
	private String secretKey;
	
	public AESFilter(String secretyKey) {
		this.secretKey = secretyKey;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (request instanceof HttpServletRequest && StringUtils.isNotBlank(this.secretKey)) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			HttpServletResponse httpServletResponse = (HttpServletResponse) response;
			AESHttpServletRequest aesHttpServletRequest = new AESHttpServletRequest(httpServletRequest);
			
			// 解密
			boolean needDecrypt = BooleanUtils.toBoolean(httpServletRequest.getParameter("needDecrypt"));
			String data = httpServletRequest.getParameter("data");
			if (needDecrypt && StringUtils.isNotEmpty(data)) {
				try {
					String requestStr = new String(CommonEncryptUtils.decyrptECB(CommonEncryptType.AES, Base64.decodeBase64(data.getBytes()), this.secretKey.getBytes(), PaddingType.PKCS5Padding), "UTF-8");
					// Each top-level key becomes a single-valued parameter, for example
					// {"a":1,"b":null} gives a=["1"] and b=[""].
					if (JSON.isValidObject(requestStr)) { // JSON数据格式
						JSONObject requestJson = JSON.parseObject(requestStr);
						Map<String, String[]> parameterMap = aesHttpServletRequest.getParameterMap();
						Iterator<String> iterator = requestJson.keySet().iterator();
						while (iterator.hasNext()) {
							String key = iterator.next();
							Object value = requestJson.get(key);
							parameterMap.put(key, new String[] {value != null ? value.toString() : ""});
						}
					} else { // 键值对数据格式，数据格式为： xxx=aa&bbb=dd
						String[] requestArray = requestStr.split("[&]");
						Map<String, String[]> parameterMap = aesHttpServletRequest.getParameterMap();
						for (int i = 0; i < requestArray.length; i++) {
							// The limit of 2 keeps later "=" signs in the value, so "k=a=b&flag"
							// gives k=["a=b"] and drops "flag", which has no "=".
							String[] itemArray = requestArray[i].split("=", 2);
							if (itemArray.length > 1) {
								parameterMap.put(URLDecoder.decode(itemArray[0], "utf-8"), new String[] {itemArray[1] != null ? URLDecoder.decode(itemArray[1], "utf-8") : ""});
							}
						}
					}
				} catch (CommonException e) {
					// A failed decryption aborts the request before the chain runs.
					throw ExceptionWrapUtils.wrapRuntime(e);
				}
			}
			
			AESHttpServletResponse aesHttpServletResponse = new AESHttpServletResponse(httpServletResponse);
			chain.doFilter(aesHttpServletRequest, aesHttpServletResponse);
			// Text still held in the wrapper's PrintWriter reaches the byte buffer only after this
			// flush, so output written through getWriter would otherwise be lost.
			aesHttpServletResponse.flushBuffer();
			byte[] bytes = aesHttpServletResponse.baos.toByteArray();
			
			// 加密
			if (bytes.length > 0) {
				try {
					String encryptedData = Base64.encodeBase64String(CommonEncryptUtils.encryptECB(CommonEncryptType.AES, bytes, this.secretKey.getBytes(), PaddingType.PKCS5Padding));
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("data", encryptedData);
					jsonObj.put("needDecrypt", true);
					// The envelope goes to the original response stream, and it reuses the
					// request's field names so the client can decode it the same way.
					ServletOutputStream outputStream = response.getOutputStream();
					outputStream.write(jsonObj.toString().getBytes());
					outputStream.flush();
				} catch (CommonException e) {
					throw ExceptionWrapUtils.wrapRuntime(e);
				}
			}
		} else {
			chain.doFilter(request, response);
		}
	}
}
