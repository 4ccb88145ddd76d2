/*
 * Performs single sign-on login by sending the request to the master node. A successful reply is
 * turned into an SSOLoginResult, and an unsuccessful one into an exception through ResponseUtils.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.cloud.exchange.auth.SSOAuthServiceExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SSOAuthServiceImpl implements SSOAuthService {

	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;

	@Autowired
	private SSOAuthServiceExchange ssoAuthServiceExchange;
	
	@Override
	public SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile, UserUseType userUseType, String user) throws CommonException {
		// The user use type is sent as text through toString, and the reply data is JSON that
		// fastjson2 parses below once success is confirmed.
		YigoResponse<String> resp = ssoAuthServiceExchange.ssoLogin(cloudFrontendProperties.getMasterNodeName(), clientIP, locale, language, clientID, mobile, userUseType.toString(), user);
		if (!resp.isSuccess()) {
			throw ResponseUtils.convertResponseException(resp);
		}
		return JSON.parseObject(resp.getData(), SSOLoginResult.class);
	}

}
