/*
 * Forwards a single sign-on login to the injected SpringCloudSSOAuthServiceExchange client and
 * returns its YigoResponse unchanged.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudSSOAuthServiceExchange;
import com.vellelia.scm.yigo.cloud.exchange.auth.SSOAuthServiceExchange;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SSOAuthServiceExchangeImpl implements SSOAuthServiceExchange {
	@Autowired
	private SpringCloudSSOAuthServiceExchange ssoAuthServiceExchange;
	
	@Override
	public YigoResponse<String> ssoLogin(String nodeName, String clientIP, String locale, String language, String clientID, boolean mobile,
			String userUseTypeStr,String user) {
		// nodeName is not passed on, so the client alone decides which node handles the login. The
		// other seven arguments keep their order.
		return ssoAuthServiceExchange.ssoLogin(clientIP, locale, language, clientID, mobile,userUseTypeStr,user);
	}
	
}
