/*
 * Implements CommonServiceExchange by forwarding each call to the SpringCloudCommonServiceExchange
 * Feign client and returning its response unchanged. No state is held here.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudCommonServiceExchange;
import com.vellelia.scm.yigo.cloud.exchange.auth.CommonServiceExchange;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommonServiceExchangeImpl implements CommonServiceExchange {
	
	@Autowired
	private SpringCloudCommonServiceExchange commonServiceExchange;

	/**
	 * Needs no arguments on the wire; the Feign client's service name alone decides the target.
	 */
	@Override
	public Response<String> getPublicKey(String nodeName) {
		return commonServiceExchange.getPublicKey();
	}

	@Override
	public Response<String> getLoginDef(String nodeName, String locale, String language) {
		return commonServiceExchange.getLoginDef(locale, language);
	}

	@Override
	public Response<String> queryLoginUserInfo(String nodeName, String clientID) {
		return commonServiceExchange.queryLoginUserInfo(clientID);
	}

	@Override
	public Response<String> getEntryInfo(String nodeName, String locale, String language, String clientID, String path) {
		return commonServiceExchange.getEntryInfo(locale, language, clientID, path);
	}
}
