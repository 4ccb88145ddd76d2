/*
 * Keeps the same login failure counters and captcha answers in Redis through RedisOperate. Keys
 * carry the LoginFail or CaptchaImage prefix so both kinds can share one keyspace. Redis
 * increments the counters and applies the failure timeout. Captchas are stored as Base64 text of
 * the Java-serialized string and expire after the captcha timeout. Both timeouts come from the
 * AuthProperties bean, which is looked up on each call, and errors are rethrown wrapped as
 * CommonException.
 */
package com.vellelia.scm.yigo.auth.captcha.impl;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.auth.captcha.LoginCaptchaHandler;
import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.extend.utils.redis.RedisOperate;
import com.vellelia.yes.common.util.SerializeUtil;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.math.NumberUtils;

public class RedisLoginCaptchaHandler implements LoginCaptchaHandler {

	private RedisOperate redisOperate;
	
	public RedisLoginCaptchaHandler(RedisOperate redisOperate) {
		this.redisOperate = redisOperate;
	}

	@Override
	public void recordLoginFail(UserUseType userUseType, String user) throws CommonException {
		try {
			// For user bob the key is "LoginFail_", then userUseType.toString(), then "_bob".
			String key = CAFFEINE_LOGIN_FAIL + "_" + userUseType.toString() + "_" + user;
			AuthProperties authProperties = SpringContext.getBean(AuthProperties.class);
			this.redisOperate.incr(key, authProperties.getLoginFailTimeout());
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public void removeLoginFail(UserUseType userUseType, String user) throws CommonException {
		try {
			String key = CAFFEINE_LOGIN_FAIL + "_" + userUseType.toString() + "_" + user;
			this.redisOperate.remove(key);
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public int getLoginFailCount(UserUseType userUseType, String user) throws CommonException {
		try {
			String key = CAFFEINE_LOGIN_FAIL + "_" + userUseType.toString() + "_" + user;
			// NumberUtils.toInt turns a missing or non-numeric value into 0, so an absent key
			// counts as no failures.
			return NumberUtils.toInt(this.redisOperate.getString(key));
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
	@Override
	public String getCaptcha(String captchaToken) throws CommonException {
		try {
			String key = CAFFEINE_CAPTCHA_IMAGE + "_" + captchaToken;
			// Reverses putCaptcha: the Base64 text is decoded to bytes, then deserialized back
			// into the String.
			return (String) SerializeUtil.unSerialize(Base64.decodeBase64(this.redisOperate.getString(key)));
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public void removeCaptcha(String captchaToken) throws CommonException {
		try {
			String key = CAFFEINE_CAPTCHA_IMAGE + "_" + captchaToken;
			this.redisOperate.remove(key);
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}

	@Override
	public void putCaptcha(String captchaToken, String captcha) throws CommonException {
		try {
			String key = CAFFEINE_CAPTCHA_IMAGE + "_" + captchaToken;
			AuthProperties authProperties = SpringContext.getBean(AuthProperties.class);
			// The string is serialized and Base64-encoded so it can be written as a Redis string
			// value with an expiry.
			this.redisOperate.setString(key, authProperties.getCaptchaImageTimeout(),
					Base64.encodeBase64String(SerializeUtil.serialize(captcha)));
		} catch(Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
	}
	
}
