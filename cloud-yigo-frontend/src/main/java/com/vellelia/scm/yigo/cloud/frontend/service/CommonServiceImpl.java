/*
 * Serves the public key, login definition, login user info and entry info by calling the master
 * node. Only entry info is cached, in the Cache passed to the constructor. Entry info uses a
 * check, lock, re-check sequence on that cache, so concurrent misses for one key make a single
 * remote call. Unsuccessful replies become CommonExceptions built from the reply's error code and
 * message.
 */
package com.vellelia.scm.yigo.cloud.frontend.service;

import com.alibaba.fastjson2.JSON;
import com.vellelia.scm.yigo.api.auth.LoginUserInfoResult;
import com.vellelia.scm.yigo.cloud.exchange.auth.CommonServiceExchange;
import com.vellelia.scm.yigo.cloud.frontend.configure.CloudFrontendProperties;
import com.vellelia.scm.yigo.exchange.auth.CommonService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.resp.Response;
import com.gitlab.summercattle.commons.utils.cache.Cache;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class CommonServiceImpl implements CommonService {

	@Autowired
	private CommonServiceExchange commonServiceExchange;

	@Autowired
	private CloudFrontendProperties cloudFrontendProperties;

	private Cache cache;
	
	public CommonServiceImpl(Cache cache) {
		this.cache = cache;
	}

	@Override
	public String getPublicKey() throws CommonException {
		Response<String> publicKeyResp = commonServiceExchange.getPublicKey(cloudFrontendProperties.getMasterNodeName());
		if (!publicKeyResp.isSuccess()) {
			throw new CommonException(publicKeyResp.getErrorCode(), publicKeyResp.getMessage());
		}
		return publicKeyResp.getData();
	}

	@Override
	public String getLoginDef(String locale, String language) throws CommonException {
		Response<String> loginDefResp = commonServiceExchange.getLoginDef(cloudFrontendProperties.getMasterNodeName(), locale, language);
		if (!loginDefResp.isSuccess()) {
			throw new CommonException(loginDefResp.getErrorCode(), loginDefResp.getMessage());
		}
		return loginDefResp.getData();
	}

	@Override
	public LoginUserInfoResult queryLoginUserInfo(String clientID) throws CommonException {
		Response<String> loginUserInfoResp = commonServiceExchange.queryLoginUserInfo(cloudFrontendProperties.getMasterNodeName(), clientID);
		if (!loginUserInfoResp.isSuccess()) {
			throw new CommonException(loginUserInfoResp.getErrorCode(), loginUserInfoResp.getMessage());
		}
		// User info arrives as JSON text and is parsed into LoginUserInfoResult after the success
		// check.
		return JSON.parseObject(loginUserInfoResp.getData(), LoginUserInfoResult.class);
	}

	@Override
	public String getEntryInfo(String locale, String language, String clientID, String path) throws CommonException {
		// Cached per locale and client ID, since the master checks the session's rights and
		// translates the caption.
		String entryKey = "entry_" + locale + "_" + clientID + "_" + path;
		// Example: locale "zh-CN", client "c1" and path "a/b" give the key "entry_zh-CN_c1_a/b".
		// Language is not part of the key, so calls that differ only in language share one entry.
		String entryData = (String) cache.get(entryKey);
		if (StringUtils.isBlank(entryData)) {
			synchronized(cache) {
				entryData = (String) cache.get(entryKey);
				if (StringUtils.isBlank(entryData)) {
					Response<String> entryInfoResp = commonServiceExchange.getEntryInfo(cloudFrontendProperties.getMasterNodeName(), locale, language, clientID, path);
					if (!entryInfoResp.isSuccess()) {
						// Throwing here leaves the synchronized block and releases the lock, with
						// nothing cached.
						throw new CommonException(entryInfoResp.getErrorCode(), entryInfoResp.getMessage());
					}
					entryData = entryInfoResp.getData();
					// A blank reply is returned but not cached, so the next call asks the master
					// again.
					if (StringUtils.isNotBlank(entryData)) {
						cache.put(entryKey, entryInfoResp.getData());
					}
				}
			}
		}
		return entryData;
	}

}
