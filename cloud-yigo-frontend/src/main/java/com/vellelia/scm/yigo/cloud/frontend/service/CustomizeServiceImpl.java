/*
 * Sends user customization requests to the master node and unwraps each reply: preferences,
 * favorite menus and saved query layouts. Each method makes one remote call with the master node
 * name from the frontend properties. When the reply is not successful, it throws a CommonException
 * built from the reply's error code and message. Otherwise it returns the reply's data unchanged,
 * or nothing for void methods. Nothing is cached and no state is kept, so every call reaches the
 * master.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.vellelia.scm.yigo.cloud.exchange.auth.CustomizeServiceExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.auth.CustomizeService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomizeServiceImpl implements CustomizeService {

	@Autowired
	private CustomizeServiceExchange customizeServiceExchange;

	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;

	@Override
	public String getPreference(String clientID) throws CommonException {
		Response<String> preferenceResp = customizeServiceExchange.getPreference(cloudFrontendProperties.getMasterNodeName(), clientID);
		if (!preferenceResp.isSuccess()) {
			throw new CommonException(preferenceResp.getErrorCode(), preferenceResp.getMessage());
		}
		return preferenceResp.getData();
	}

	@Override
	public void savePreference(String clientID, String menuLayout, boolean multiTab) throws CommonException {
		// The layout and multi-tab flag are forwarded as given, with no checking on this side.
		Response<Void> savePreferenceResp = customizeServiceExchange.savePreference(cloudFrontendProperties.getMasterNodeName(), clientID, menuLayout, multiTab);
		if (!savePreferenceResp.isSuccess()) {
			throw new CommonException(savePreferenceResp.getErrorCode(), savePreferenceResp.getMessage());
		}
	}

	@Override
	public void setMenuCollect(String clientID, String menuKey, boolean collect) throws CommonException {
		// One call both adds and removes a favorite menu: the collect flag is passed through and
		// the master acts on it.
		Response<Void> setMenuCollectResp = customizeServiceExchange.setMenuCollect(cloudFrontendProperties.getMasterNodeName(), clientID, menuKey, collect);
		if (!setMenuCollectResp.isSuccess()) {
			throw new CommonException(setMenuCollectResp.getErrorCode(), setMenuCollectResp.getMessage());
		}
	}

	@Override
	public String getCollectMenus(String clientID) throws CommonException {
		Response<String> collectMenusResp = customizeServiceExchange.getCollectMenus(cloudFrontendProperties.getMasterNodeName(), clientID);
		if (!collectMenusResp.isSuccess()) {
			throw new CommonException(collectMenusResp.getErrorCode(), collectMenusResp.getMessage());
		}
		return collectMenusResp.getData();
	}

	@Override
	public Long saveQueryCustomize(String clientID, int type, Long id, String name, String formKey,
			String tableKey, String columnKeys) throws CommonException {
		// The id and keys are forwarded without any null or blank checks, and the Long in the
		// reply is passed back unchanged.
		Response<Long> saveQueryCustomizeResp = customizeServiceExchange.saveQueryCustomize(cloudFrontendProperties.getMasterNodeName(), clientID, type, id, name, formKey, tableKey, columnKeys);
		if (!saveQueryCustomizeResp.isSuccess()) {
			throw new CommonException(saveQueryCustomizeResp.getErrorCode(), saveQueryCustomizeResp.getMessage());
		}
		return saveQueryCustomizeResp.getData();
	}

	@Override
	public String getQueryCustomize(String clientID, int type, String formKey, String tableKey) throws CommonException {
		Response<String> queryCustomizeResp = customizeServiceExchange.getQueryCustomize(cloudFrontendProperties.getMasterNodeName(), clientID, type, formKey, tableKey);
		if (!queryCustomizeResp.isSuccess()) {
			throw new CommonException(queryCustomizeResp.getErrorCode(), queryCustomizeResp.getMessage());
		}
		return queryCustomizeResp.getData();
	}

	@Override
	public Long deleteQueryCustomize(String clientID, int type, Long id) throws CommonException {
		// Returns the Long the master reports for the deletion without interpreting it.
		Response<Long> deleteQueryCustomizeResp = customizeServiceExchange.deleteQueryCustomize(cloudFrontendProperties.getMasterNodeName(), clientID, type, id);
		if (!deleteQueryCustomizeResp.isSuccess()) {
			throw new CommonException(deleteQueryCustomizeResp.getErrorCode(), deleteQueryCustomizeResp.getMessage());
		}
		return deleteQueryCustomizeResp.getData();
	}

	@Override
	public void setDefaultQueryCustomize(String clientID, int type, Long id, String formKey, String tableKey)
			throws CommonException {
		// Names the layout by id and by form and table keys together, all sent in one call.
		Response<Void> setDefaultQueryCustomizeResp = customizeServiceExchange.setDefaultQueryCustomize(cloudFrontendProperties.getMasterNodeName(), clientID, type, id, formKey, tableKey);
		if (!setDefaultQueryCustomizeResp.isSuccess()) {
			throw new CommonException(setDefaultQueryCustomizeResp.getErrorCode(), setDefaultQueryCustomizeResp.getMessage());
		}
	}

}
