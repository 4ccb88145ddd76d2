/*
 * Handles the "Auth/GetTwoFactorQR" service call by asking AuthService for the client's two-factor
 * TOTP string and drawing it as a 200 by 200 PNG QR code in memory. The image bytes are
 * compressed, Base64-encoded and returned inside a small JSON object. Marker fields in that object
 * tell the caller that the data is an image and give its format.
 */
package com.vellelia.scm.yigo.frontend.interceptor.common;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.BarcodeUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

@FrontendServiceInterceptorInfo(serviceIds = {"Auth/GetTwoFactorQR"})
public class GetTwoFactorQRInterceptor implements ServiceInterceptor {
	// The same constant is used both to render the QR code and as the "format" field in the reply,
	// so the two always agree.
	private static final String QR_IMAGE_FORMAT = "png";
	
	@Override
	public ServiceProcessResponse process(String clientID, JSONObject requestJson) throws CommonException {
		AuthService authService = SpringContext.getBean(AuthService.class);
		if (authService == null) {
			throw new CommonException("验证服务为空");
		}
		String twoFactorTotp = authService.getTwoFactorTotp(clientID);
		// The try-with-resources block closes the in-memory stream. Any IOException from drawing
		// or compressing is rethrown as a wrapped exception.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			BarcodeUtils.createQR(baos, twoFactorTotp, 200, 200, 1, null, null, null, null, QR_IMAGE_FORMAT);
			byte[] bytes = baos.toByteArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("isImage", true);
			jsonObj.put("format", QR_IMAGE_FORMAT);
			// The PNG bytes are compressed with the "gz" method before Base64 encoding, so the
			// caller must decode the Base64 and then decompress to recover the image.
			jsonObj.put("data", Base64.encodeBase64String(CompressUtils.compress("gz", bytes)));
			return new ServiceProcessResponse(true, jsonObj.toString());
		} catch (IOException e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
}
