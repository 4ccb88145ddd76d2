/*
 * Implements CustomizeServiceExchange by forwarding each call to the
 * SpringCloudCustomizeServiceExchange Feign client, with its arguments in the same order, and
 * returning the response unchanged. No state is kept.
 */
package com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.impl;

import com.vellelia.scm.yigo.cloud.adapter.springcloud.frontend.feign.SpringCloudCustomizeServiceExchange;
import com.vellelia.scm.yigo.cloud.exchange.auth.CustomizeServiceExchange;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomizeServiceExchangeImpl implements CustomizeServiceExchange {
	
	@Autowired
	private SpringCloudCustomizeServiceExchange customizeServiceExchange;

	@Override
	public Response<String> getPreference(String nodeName, String clientID) {
		return customizeServiceExchange.getPreference(clientID);
	}

	@Override
	public Response<Void> savePreference(String nodeName, String clientID, String menuLayout, boolean multiTab) {
		return customizeServiceExchange.savePreference(clientID, menuLayout, multiTab);
	}

	@Override
	public Response<Void> setMenuCollect(String nodeName, String clientID, String menuKey, boolean collect) {
		return customizeServiceExchange.setMenuCollect(clientID, menuKey, collect);
	}

	@Override
	public Response<String> getCollectMenus(String nodeName, String clientID) {
		return customizeServiceExchange.getCollectMenus(clientID);
	}

	/**
	 * id and tableKey may be null here, because the Feign method marks those two as optional.
	 */
	@Override
	public Response<Long> saveQueryCustomize(String nodeName, String clientID, int type, Long id, String name,
			String formKey, String tableKey, String columnKeys) {
		return customizeServiceExchange.saveQueryCustomize(clientID, type, id, name, formKey, tableKey, columnKeys);
	}

	/**
	 * tableKey may be null; the Feign client declares it optional.
	 */
	@Override
	public Response<String> getQueryCustomize(String nodeName, String clientID, int type, String formKey,
			String tableKey) {
		return customizeServiceExchange.getQueryCustomize(clientID, type, formKey, tableKey);
	}

	@Override
	public Response<Long> deleteQueryCustomize(String nodeName, String clientID, int type, Long id) {
		return customizeServiceExchange.deleteQueryCustomize(clientID, type, id);
	}

	@Override
	public Response<Void> setDefaultQueryCustomize(String nodeName, String clientID, int type, Long id, String formKey,
			String tableKey) {
		return customizeServiceExchange.setDefaultQueryCustomize(clientID, type, id, formKey, tableKey);
	}
}
