/*
 * Keeps login failure counters and captcha answers in two Ehcache caches taken from the session
 * cache factory's manager. Failure counters are mutable AtomicInteger values under the key
 * "useType_user": recordLoginFail creates or reuses one and increments it, getLoginFailCount reads
 * it, and removeLoginFail deletes it. Captcha answers are stored as plain strings under the bare
 * token. Every method rethrows any Throwable wrapped as a CommonException.
 */
package com.vellelia.scm.yigo.auth.captcha.impl;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.auth.captcha.LoginCaptchaHandler;
import com.vellelia.yigo.mid.session.ICacheFactory;
import com.vellelia.yigo.mid.session.SessionCacheFactory;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.reflect.ReflectUtils;

import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class EhcacheLoginCaptchaHandler implements LoginCaptchaHandler {

	private Cache loginFailCache;
	
	private Cache captchaImageCache;
	
	public EhcacheLoginCaptchaHandler() throws CommonException {
		ICacheFactory sessionCacheFactory = SessionCacheFactory.getInstance();
		// The manager is read by reflection from the factory's field named cacheManager, so both
		// caches must already be configured in it; Ehcache's getCache returns null for a name it
		// does not hold.
		CacheManager cacheManager = (CacheManager) ReflectUtils.getFieldValue(sessionCacheFactory, "cacheManager");
		this.loginFailCache = cacheManager.getCache(CAFFEINE_LOGIN_FAIL);
		this.captchaImageCache = cacheManager.getCache(CAFFEINE_CAPTCHA_IMAGE);
	}


	@Override
	public void recordLoginFail(UserUseType userUseType, String user) throws CommonException {
		try {
			// No prefix is needed because each cache holds only one kind of entry; for example,
			// user "bob" gets the key userUseType.toString() followed by "_bob".
			String key = userUseType.toString() + "_" + user;
			Element element = this.loginFailCache.get(key);
			// putIfAbsent keeps the counter that another first failure put in meanwhile, so no
			// increment is lost.
			if(element == null) {
				element = new Element(key, new AtomicInteger(0));
				Element existing = this.loginFailCache.putIfAbsent(element);
				element = existing == null ? element : existing;
			}
			
			// The counter is changed in place inside the cached element, so no second put is
			// needed; two failures from an empty cache give a count of 2.
			AtomicInteger loginFailCount = (AtomicInteger) element.getObjectValue();
			loginFailCount.incrementAndGet();
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
	@Override
	public void removeLoginFail(UserUseType userUseType, String user) throws CommonException {
		try {
			String key = userUseType.toString() + "_" + user;
			this.loginFailCache.remove(key);
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public int getLoginFailCount(UserUseType userUseType, String user) throws CommonException {
		try {
			String key = userUseType.toString() + "_" + user;
			Element element = this.loginFailCache.get(key);
			// A missing entry counts as zero failures.
			return element == null ? 0 : ((AtomicInteger) element.getObjectValue()).intValue();
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public String getCaptcha(String captchaToken) throws CommonException {
		try {
			Element element = this.captchaImageCache.get(captchaToken);
			// Null means no captcha is stored for that token.
			return element == null ? null : (String) element.getObjectValue();
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
	@Override
	public void removeCaptcha(String captchaToken) throws CommonException {
		try {
			this.captchaImageCache.remove(captchaToken);
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
	@Override
	public void putCaptcha(String captchaToken, String captcha) throws CommonException {
		try {
			Element element = new Element(captchaToken, captcha);
			this.captchaImageCache.put(element);
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

}
