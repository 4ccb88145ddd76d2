/*
 * Implements the authentication service by sending every call to the master node named in the
 * frontend properties and unwrapping the reply. Each method makes one remote call and throws a
 * CommonException when the reply is not successful. Otherwise it returns the reply's data, parsing
 * JSON strings into result objects where the interface returns one. Login and logout build their
 * exception through ResponseUtils, while the other methods build it directly from the reply's
 * error code and message. No state is kept between calls.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.auth.CaptchaImageResult;
import com.vellelia.scm.yigo.api.auth.LoginResult;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.auth.AuthServiceExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthServiceImpl implements AuthService {

	@Autowired
	private AuthServiceExchange authServiceExchange;

	/**
	 * Source of the master node name used as the target of every call in this class.
	 */
	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;

	@Override
	public LoginResult login(String clientIP, String locale, String language, String clientID, boolean mobile, String loginInfo, String paras) throws CommonException {
		// The master returns the login result as a JSON string, which fastjson2 maps onto
		// LoginResult only after the success check passes.
		YigoResponse<String> resp = authServiceExchange.login(cloudFrontendProperties.getMasterNodeName(), clientIP, locale, language, clientID, mobile, loginInfo, paras);
		// Login errors go through ResponseUtils instead of being copied field by field, so that
		// helper decides the form of the thrown exception.
		if (!resp.isSuccess()) {
			throw ResponseUtils.convertResponseException(resp);
		}
		return JSON.parseObject(resp.getData(), LoginResult.class);
	}

	@Override
	public void logout(String locale, String language, String clientID) throws CommonException {
		YigoResponse<Void> resp = authServiceExchange.logout(cloudFrontendProperties.getMasterNodeName(), locale, language, clientID);
		if (!resp.isSuccess()) {
			throw ResponseUtils.convertResponseException(resp);
		}
	}

	@Override
	public Boolean showValidateImage(String loginInfo) throws CommonException {
		Response<Boolean> showValidateImageResp = authServiceExchange.showValidateImage(cloudFrontendProperties.getMasterNodeName(), loginInfo);
		if (!showValidateImageResp.isSuccess()) {
			throw new CommonException(showValidateImageResp.getErrorCode(), showValidateImageResp.getMessage());
		}
		return showValidateImageResp.getData();
	}

	@Override
	public CaptchaImageResult queryCaptchaImage() throws CommonException {
		// The captcha arrives as a JSON string and is parsed into CaptchaImageResult only after
		// the success check, so a failed reply never reaches the parser.
		Response<String> queryCaptchaImageResp = authServiceExchange.queryCaptchaImage(cloudFrontendProperties.getMasterNodeName());
		if (!queryCaptchaImageResp.isSuccess()) {
			throw new CommonException(queryCaptchaImageResp.getErrorCode(), queryCaptchaImageResp.getMessage());
		}
		return JSON.parseObject(queryCaptchaImageResp.getData(), CaptchaImageResult.class);
	}

	@Override
	public Boolean useTwoFactorCaptcha(String loginInfo) throws CommonException {
		Response<Boolean> useTwoFactorCaptchaResp = authServiceExchange.useTwoFactorCaptcha(cloudFrontendProperties.getMasterNodeName(), loginInfo);
		if (!useTwoFactorCaptchaResp.isSuccess()) {
			throw new CommonException(useTwoFactorCaptchaResp.getErrorCode(), useTwoFactorCaptchaResp.getMessage());
		}
		return useTwoFactorCaptchaResp.getData();
	}

	@Override
	public Integer sendTwoFactorCaptcha(String loginInfo) throws CommonException {
		Response<Integer> sendTwoFactorCaptchaResp = authServiceExchange.sendTwoFactorCaptcha(cloudFrontendProperties.getMasterNodeName(), loginInfo);
		if (!sendTwoFactorCaptchaResp.isSuccess()) {
			throw new CommonException(sendTwoFactorCaptchaResp.getErrorCode(), sendTwoFactorCaptchaResp.getMessage());
		}
		return sendTwoFactorCaptchaResp.getData();
	}

	@Override
	public String getTwoFactorTotp(String clientID) throws CommonException {
		Response<String> twoFactorTotpResp = authServiceExchange.getTwoFactorTotp(cloudFrontendProperties.getMasterNodeName(), clientID);
		if (!twoFactorTotpResp.isSuccess()) {
			throw new CommonException(twoFactorTotpResp.getErrorCode(), twoFactorTotpResp.getMessage());
		}
		return twoFactorTotpResp.getData();
	}

	@Override
	public void changePWD(String clientIP, String locale, String language, String clientID, String pwdInfo) throws CommonException {
		// Sends the client ID along with the password info; forceChangePWD below makes the same
		// kind of call without a client ID.
		Response<Void> changePWDResp = authServiceExchange.changePWD(cloudFrontendProperties.getMasterNodeName(), clientIP, locale, language, clientID, pwdInfo);
		if (!changePWDResp.isSuccess()) {
			throw new CommonException(changePWDResp.getErrorCode(), changePWDResp.getMessage());
		}
	}

	@Override
	public void forceChangePWD(String clientIP, String locale, String language, String pwdInfo) throws CommonException {
		Response<Void> forceChangePWDResp = authServiceExchange.forceChangePWD(cloudFrontendProperties.getMasterNodeName(), clientIP, locale, language, pwdInfo);
		if (!forceChangePWDResp.isSuccess()) {
			throw new CommonException(forceChangePWDResp.getErrorCode(), forceChangePWDResp.getMessage());
		}
	}

	@Override
	public Boolean verifyPWD(String clientID, String pwdInfo) throws CommonException {
		// Only an unsuccessful reply raises an exception; a negative verification result is
		// returned normally as the reply's data.
		Response<Boolean> verifyPWDResp = authServiceExchange.verifyPWD(cloudFrontendProperties.getMasterNodeName(), clientID, pwdInfo);
		if (!verifyPWDResp.isSuccess()) {
			throw new CommonException(verifyPWDResp.getErrorCode(), verifyPWDResp.getMessage());
		}
		return verifyPWDResp.getData();
	}

}
