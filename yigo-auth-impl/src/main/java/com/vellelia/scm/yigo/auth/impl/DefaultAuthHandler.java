/*
 * Implements login, single sign-on, captchas, two-factor codes and password changes against the
 * operator records that the metadata factory binds to database tables. login checks the image
 * captcha issued by queryCaptchaImage and any two-factor code first. It then maps the login name
 * to an operator code and tenant through getUserInfo, hands the sign-in to AuthUtils, and finally
 * checks password age. Captcha texts and failed-login counts live in one LoginCaptchaHandler
 * chosen lazily from the session cache type, and showValidateImage reads those counts. Every
 * two-factor path shares one per-operator secret in TFA_SECRET, created on first use, from which
 * TotpGenerate derives codes.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.api.auth.AuthHandler;
import com.vellelia.scm.yigo.api.auth.CaptchaImageResult;
import com.vellelia.scm.yigo.api.auth.LoginResult;
import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.TFACaptchaSendHandler;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.auth.captcha.LoginCaptchaHandler;
import com.vellelia.scm.yigo.auth.captcha.impl.EhcacheLoginCaptchaHandler;
import com.vellelia.scm.yigo.auth.captcha.impl.RedisLoginCaptchaHandler;
import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.auth.totp.TotpGenerate;
import com.vellelia.scm.yigo.extend.auth.AuthUtils;
import com.vellelia.scm.yigo.extend.utils.RedisUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.common.encrypt.RSA;
import com.vellelia.yes.common.encrypt.SaltHash;
import com.vellelia.yes.mid.base.SvrInfo;
import com.vellelia.yes.mid.certificate.utils.MidPasswordRuleChecker;
import com.vellelia.yes.tools.json.JSONUtil;
import com.vellelia.yes.tools.util.ReflectHelper;
import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.setting.MetaLoginSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.mid.auth.IChangePWDProcess;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.SessionException;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.env.Env;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.UuidUtils;
import com.wf.captcha.ArithmeticCaptcha;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultAuthHandler implements AuthHandler {

	/**
	 * Supplies the login field names, tenant field, captcha thresholds, two-factor mode and
	 * password validity used by every method here.
	 */
	@Autowired
	private AuthProperties authProperties;

	// 登录验证码处理
	private volatile LoginCaptchaHandler loginCaptchaHandler;

	/**
	 * Derives the current code from an operator secret and generates new secrets; login,
	 * sendTwoFactorCaptcha and getTwoFactorTotp must all use it so the codes they see agree.
	 */
	@Autowired
	private TotpGenerate totpGenerate;

	/**
	 * May be null; only sendTwoFactorCaptcha uses it, and it rejects the request with an error in
	 * that case.
	 */
	private TFACaptchaSendHandler tfaCaptchaSendHandler;

	public DefaultAuthHandler(TFACaptchaSendHandler tfaCaptchaSendHandler) {
		this.tfaCaptchaSendHandler = tfaCaptchaSendHandler;
	}

	/**
	 * The order matters: both captcha checks run before the operator lookup and AuthUtils.login,
	 * so a rejected captcha never reaches the password check.
	 */
	@Override
	public LoginResult login(String clientIP, String locale, String language, String clientID, boolean mobile,
			UserUseType userUseType, String user, String password, String captchaToken, String captcha,
			String twoFactorCaptcha, String paras) throws Throwable {
		// 需要验证码，但验证码没有填
		if (this.showValidateImage(userUseType, user) && (StringUtils.isBlank(captchaToken) || StringUtils.isBlank(captcha))) {
			// For a blank user name this only fires when the captcha is always shown, because
			// showValidateImage returns false for a blank user otherwise.
			throw new CommonException("验证码信息为空");
		}
		// 验证码有内容时，与缓存中的验证码进行校验
		if (StringUtils.isNotBlank(captchaToken) && StringUtils.isNotBlank(captcha)) {
			// An unknown or expired token gives no stored text, and equalsIgnoreCase on null is
			// false, so that case fails as a wrong captcha.
			String sCaptcha = this.getLoginCaptchaHandler().getCaptcha(captchaToken);
			// The captcha is removed once read, so each token can be tried one time only, right or
			// wrong; after a wrong guess the client asks for a new image.
			this.getLoginCaptchaHandler().removeCaptcha(captchaToken);
			if (!captcha.equalsIgnoreCase(sCaptcha)) {
				throw new CommonException("验证码信息错误");
			}
		}
		// In mode 1 every login needs a code; in mode 2 only operators holding an admin role do.
		if (this.useTwoFactorCaptcha(userUseType, user)) {
			// 需要验证码，但验证码没有填
			if (StringUtils.isBlank(twoFactorCaptcha)) {
				throw new CommonException("双因素验证码信息为空");
			}
		}
		// 如果双因素认证码有内容，进行校验
		if (StringUtils.isNotBlank(twoFactorCaptcha)) {
			Map<String, String> dataMap = this.getTwoFactorCaptchaSecret(userUseType, user);
			String totpCode = this.totpGenerate.generateTotpCode(dataMap.get("secret"));
			if (!totpCode.equals(twoFactorCaptcha)) {
				throw new CommonException("双因素验证码信息错误");
			}
		}
		// Only a CommonException thrown inside this block counts as a failed login; the captcha
		// and two-factor errors above are not recorded.
		try {
			Map<String, String> userInfo = this.getUserInfo(userUseType, user);
			String userCode = user;
			// For login by phone, email or employee field the lookup returns the operator code
			// that AuthUtils expects; for login by code the name is passed as typed.
			if (userInfo.containsKey("code")) {
				userCode = userInfo.get("code");
			}
			Map<String, Object> lParas = null;
			// Extra parameters arrive as a JSON object string; a blank string leaves the map null
			// unless a tenant has to be added.
			if (StringUtils.isNotBlank(paras)) {
				lParas = JSONUtil.toMap(paras);
			}
			String tenant = null;
			if (userInfo.containsKey("tenant")) {
				tenant = userInfo.get("tenant");
				if (lParas == null) {
					lParas = new HashMap<String, Object>();
				}
				lParas.put("tenant", tenant);
			}
			// Clearing the failure count only after this call succeeds means a wrong password
			// keeps raising the count that showValidateImage compares.
			long userId = AuthUtils.login(clientIP, locale, language, clientID, mobile, userCode, password, lParas);
			// 登录成功，删除登录失败记录
			this.getLoginCaptchaHandler().removeLoginFail(userUseType, user);
			boolean needChangePassword = this.checkNeedChangePassword(userId);
			// An expired password ends the session that was just opened; the caller is told
			// through the result flag and can then use forceChangePWD, which works without a
			// session.
			if (needChangePassword) {
				this.logout(locale, language, clientID);
			}
			return new LoginResult(null, tenant, needChangePassword);
		} catch (CommonException e) {
			// 登录失败，记录登录错误信息
			this.getLoginCaptchaHandler().recordLoginFail(userUseType, user);
			throw e;
		}
	}

	/**
	 * Returns false at once when passwordValidity is zero or less, so password age is only read
	 * when a validity period is configured.
	 */
	private boolean checkNeedChangePassword(long userId) throws CommonException {
		if (this.authProperties.getPasswordValidity() > 0) {
			return SessionUtils.processWithContext((ctx) -> {
				MetaDataObject operatorDataObject = ctx.getVE().getMetaFactory().getDataObject("Operator");
				MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
				MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
				MetaColumn updateTimeMetaColumn = operatorMetaTable.get("UpdateTime");
				String sql = "select " + updateTimeMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
				sql += oidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userId);
				if (!dt.first()) {
					throw new CommonException("用户信息异常");
				}
				Date updateTime = dt.getDateTime(updateTimeMetaColumn.getBindingDBColumnName());
				// An operator with no recorded update time is treated as having an expired
				// password.
				if (updateTime == null) {
					return true;
				}
				// Integer division drops partial days: with validity 10, a password changed 10.9
				// days ago gives 10 and passes, while 11.2 days gives 11 and must change. Math.abs
				// makes an update time in the future count by its distance too.
				long days = Math.abs((new Date().getTime() - updateTime.getTime()) / (1000 * 3600 * 24));
				if(days> this.authProperties.getPasswordValidity()) {
					return true;
				}
				else {
					return false;
				}
			});
		}
		else {
			return false;
		}
	}

	/**
	 * Signs in without password, captcha or two-factor checks, resolving code and tenant exactly
	 * as login does.
	 */
	@Override
	public SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile,
			UserUseType userUseType, String user) throws Throwable {
		Map<String, String> userInfo = this.getUserInfo(userUseType, user);
		String userCode = user;
		if (userInfo.containsKey("code")) {
			userCode = userInfo.get("code");
		}
		Map<String, Object> paras = null;
		String tenant = null;
		if (userInfo.containsKey("tenant")) {
			tenant = userInfo.get("tenant");
			// Unlike login, no caller parameters are merged; the map exists only to carry the
			// tenant.
			paras = new HashMap<String, Object>();
			paras.put("tenant", userInfo.get("tenant"));
		}
		AuthUtils.login(clientIP, locale, language, clientID, mobile, userCode, paras);
		return new SSOLoginResult(tenant);
	}

	@Override
	public void logout(String locale, String language, String clientID) throws Throwable {
		AuthUtils.logout(locale, language, clientID);
	}

	/**
	 * Decides whether the client must show the captcha image; login uses the same answer to reject
	 * a missing captcha.
	 */
	@Override
	public Boolean showValidateImage(UserUseType userUseType, String user) throws Throwable {
		if (this.authProperties.isAlwaysShowValidate()) {
			return true;
		} else {
			if (StringUtils.isBlank(user)) {
				return false;
			}
			int loginFailCount = this.getLoginCaptchaHandler().getLoginFailCount(userUseType, user);
			// With loginFailShowValidate set to 3, the captcha appears from the third recorded
			// failure onward; a threshold of 0 shows it for every non-blank user.
			return loginFailCount >= this.authProperties.getLoginFailShowValidate();
		}
	}

	@Override
	public CaptchaImageResult queryCaptchaImage() throws Throwable {
		// Builds a 120 by 40 image; a fresh UUID becomes the token the client must send back with
		// its answer.
		ArithmeticCaptcha arithmeticCaptcha = new ArithmeticCaptcha(120, 40, 2);
		String token = UuidUtils.getUUID();
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			// The expected text is stored under the token before the image is written, so login
			// can look it up and remove it on the first attempt.
			this.getLoginCaptchaHandler().putCaptcha(token, arithmeticCaptcha.text());
			arithmeticCaptcha.out(baos);
			byte[] bytes = baos.toByteArray();
			return new CaptchaImageResult(token, Base64.encodeBase64String(bytes));
		}
	}

	/**
	 * Double-checked lazy creation: the volatile field lets callers skip the lock once set, and
	 * the second null check stops two threads from both creating a handler.
	 */
	private LoginCaptchaHandler getLoginCaptchaHandler() throws CommonException {
		if (this.loginCaptchaHandler == null) {
			synchronized (DefaultAuthHandler.class) {
				if (this.loginCaptchaHandler == null) {
					String sessionCacheName = SvrInfo.getSessionCacheName();
					// The captcha store follows the session cache type: redis gives a Redis-backed
					// handler, ehcache an Ehcache one.
					if ("redis".equals(sessionCacheName) || "ehcache".equals(sessionCacheName)) {
						if ("redis".equals(sessionCacheName)) {
							this.loginCaptchaHandler = new RedisLoginCaptchaHandler(RedisUtils.getRedisOperate(true));
						} else if ("ehcache".equals(sessionCacheName)) {
							this.loginCaptchaHandler = new EhcacheLoginCaptchaHandler();
						}
					} else {
						// Any other cache type leaves the field null, so every later call throws
						// this again.
						throw new CommonException("不支持会话缓存类型'" + sessionCacheName + "'");
					}
				}
			}
		}
		return this.loginCaptchaHandler;
	}

	/**
	 * Finds the operator by the column that matches the login type and returns the code under key
	 * "code" and the tenant under key "tenant", each only when present.
	 */
	private Map<String, String> getUserInfo(UserUseType userUseType, String user) throws Throwable {
		return SessionUtils.processWithContext((ctx) -> {
			String field = null;
			if (userUseType == UserUseType.Phone) {
				field = this.authProperties.getPhoneField();
			} else if (userUseType == UserUseType.Email) {
				field = this.authProperties.getEmailField();
			} else if (userUseType == UserUseType.Employee) {
				field = this.authProperties.getEmployeeField();
			} else if (userUseType == UserUseType.Code) {
				field = "Code";
			} else {
				throw new CommonException("用户登录使用类型'" + userUseType.toString() + "'未知");
			}
			MetaTable operatorMetaTable = ctx.getVE().getMetaFactory().getDataObject("Operator")
					.getTable("SYS_Operator");
			MetaColumn codeMetaColumn = operatorMetaTable.get("Code");
			MetaColumn tenantMetaColumn = null;
			// The configured tenant field must exist in the operator metadata, otherwise the
			// lookup fails before any query runs.
			if (StringUtils.isNotBlank(this.authProperties.getTenantField())) {
				tenantMetaColumn = operatorMetaTable.get(this.authProperties.getTenantField());
				if (tenantMetaColumn == null) {
					throw new CommonException("在操作员定义中没有找到租户字段'" + this.authProperties.getTenantField() + "'");
				}
			}
			MetaColumn filterMetaColumn = operatorMetaTable.get(field);
			String sql = "select " + codeMetaColumn.getBindingDBColumnName();
			if (StringUtils.isNotBlank(this.authProperties.getTenantField())) {
				sql += "," + tenantMetaColumn.getBindingDBColumnName();
			}
			sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
			// Login by code is case-insensitive: both sides are upper-cased, so "alice" matches a
			// stored "Alice" through UPPER(col) = 'ALICE'. Other login fields must match exactly.
			sql += (userUseType == UserUseType.Code ? ("UPPER(" + filterMetaColumn.getBindingDBColumnName() + ")")
					: filterMetaColumn.getBindingDBColumnName()) + "=?";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql,
					userUseType == UserUseType.Code ? user.toUpperCase() : user);
			// An unknown login name throws here, inside login's try block, so it is recorded as a
			// failed login.
			if (!dt.first()) {
				throw new CommonException("用户登录信息异常");
			}
			Map<String, String> dataMap = new HashMap<String, String>();
			// The code is left out for login by code, so callers fall back to the name they were
			// given.
			if (userUseType != UserUseType.Code) {
				dataMap.put("code", dt.getString(codeMetaColumn.getBindingDBColumnName()));
			}
			if (StringUtils.isNotBlank(this.authProperties.getTenantField())) {
				String tenant = dt.getString(tenantMetaColumn.getBindingDBColumnName());
				if (StringUtils.isNotBlank(tenant)) {
					dataMap.put("tenant", tenant);
				}
			}
			return dataMap;
		});
	}

	@Override
	public Boolean useTwoFactorCaptcha(UserUseType userUseType, String user) throws Throwable {
		// Mode values outside 1 and 2 turn two-factor off, and mode 1 turns it on for everyone
		// without a database read.
		if (this.authProperties.getTwoFactorCaptchaType() <= 0 || this.authProperties.getTwoFactorCaptchaType() > 2) {
			return false;
		} else if (this.authProperties.getTwoFactorCaptchaType() == 1) {
			return true;
		}
		// In mode 2 a blank name cannot be looked up, so no code is required before a user is
		// known.
		if (StringUtils.isBlank(user)) {
			return false;
		}

		return SessionUtils.processWithContext((ctx) -> {
			String field = null;
			if (userUseType == UserUseType.Phone) {
				field = this.authProperties.getPhoneField();
			} else if (userUseType == UserUseType.Email) {
				field = this.authProperties.getEmailField();
			} else if (userUseType == UserUseType.Employee) {
				field = this.authProperties.getEmployeeField();
			} else if (userUseType == UserUseType.Code) {
				field = "Code";
			} else {
				throw new CommonException("用户登录使用类型'" + userUseType.toString() + "'未知");
			}
			MetaDataObject operatorDataObject = ctx.getVE().getMetaFactory().getDataObject("Operator");
			MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
			MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
			MetaColumn filterMetaColumn = operatorMetaTable.get(field);
			String sql = "select " + oidMetaColumn.getBindingDBColumnName();
			sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
			sql += (userUseType == UserUseType.Code ? ("UPPER(" + filterMetaColumn.getBindingDBColumnName() + ")")
					: filterMetaColumn.getBindingDBColumnName()) + "=?";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql,
					userUseType == UserUseType.Code ? user.toUpperCase() : user);
			if (!dt.first()) {
				throw new CommonException("用户登录信息异常");
			} else {
				Long oid = dt.getLong(oidMetaColumn.getBindingDBColumnName());
				MetaTable operatorRoleMetaTable = operatorDataObject.getTable("SYS_OperatorRole");
				MetaColumn soidMetaColumn = operatorRoleMetaTable.getSOIDColumn();
				MetaColumn roleMetaColumn = operatorRoleMetaTable.get("Role");
				// Every SYS_OperatorRole row is checked: an admin role in any row requires the
				// two-factor captcha, and an operator with no role rows does not need it.
				sql = "select " + roleMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorRoleMetaTable.getBindingDBTableName() + " where ";
				sql += soidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable roleDt = ctx.getDBManager().execPrepareQuery(sql, oid);
				MetaTable roleMetaTable = ctx.getVE().getMetaFactory().getDataObject("Role").getTable("SYS_Role");
				MetaColumn roleOidMetaColumn = roleMetaTable.getOIDColumn();
				MetaColumn isAdminMetaColumn = roleMetaTable.get("IsAdmin");
				sql = "select " + isAdminMetaColumn.getBindingDBColumnName();
				sql += " from " + roleMetaTable.getBindingDBTableName() + " where ";
				sql += roleOidMetaColumn.getBindingDBColumnName() + "=?";
				roleDt.beforeFirst();
				// Each role the operator holds is looked up in SYS_Role; the first with IsAdmin
				// equal to 1 ends the loop with true.
				while (roleDt.next()) {
					Long role = roleDt.getLong(roleMetaColumn.getBindingDBColumnName());
					dt = ctx.getDBManager().execPrepareQuery(sql, role);
					// A role id in the operator's role rows without a matching SYS_Role row stops
					// the check with an error, not a false.
					if (!dt.first()) {
						throw new CommonException("用户登录信息异常");
					}
					Integer isAdmin = dt.getInt(isAdminMetaColumn.getBindingDBColumnName());
					if (isAdmin == 1) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public Integer sendTwoFactorCaptcha(UserUseType userUseType, String user) throws Throwable {
		if (StringUtils.isBlank(user)) {
			throw new CommonException("用户信息为空");
		}
		// With an authenticator app the user reads the code from the app, so nothing is sent in
		// that mode or when two-factor is off.
		if (this.authProperties.getTwoFactorCaptchaType() <= 0 || this.authProperties.getTwoFactorCaptchaType() > 2
				|| this.authProperties.isUseTotpAuthenticator()) {
			throw new CommonException("不需要发送双因素验证码");
		}
		if (this.tfaCaptchaSendHandler == null) {
			throw new CommonException("双因素验证码发送处理为空");
		}
		Map<String, String> dataMap = this.getTwoFactorCaptchaSecret(userUseType, user);
		String totpCode = this.totpGenerate.generateTotpCode(dataMap.get("secret"));
		int twoFactorCaptchaTimeout = this.authProperties.getTwoFactorCaptchaTimeout();
		// The map is keyed by the configured field names, so these lookups return the values the
		// secret query read; a field that is not configured yields null.
		this.tfaCaptchaSendHandler.sendCaptcha(dataMap.get(this.authProperties.getPhoneField()),
				dataMap.get(this.authProperties.getEmailField()), totpCode, twoFactorCaptchaTimeout);
		return twoFactorCaptchaTimeout;
	}

	/**
	 * Returns the operator's secret under key "secret" plus phone and email keyed by their
	 * configured field names. A missing secret is generated and saved first.
	 */
	private Map<String, String> getTwoFactorCaptchaSecret(UserUseType userUseType, String user) throws CommonException {
		return SessionUtils.processWithContext((ctx) -> {
			String field = null;
			if (userUseType == UserUseType.Phone) {
				field = this.authProperties.getPhoneField();
			} else if (userUseType == UserUseType.Email) {
				field = this.authProperties.getEmailField();
			} else if (userUseType == UserUseType.Employee) {
				field = this.authProperties.getEmployeeField();
			} else if (userUseType == UserUseType.Code) {
				field = "Code";
			} else {
				throw new CommonException("用户登录使用类型'" + userUseType.toString() + "'未知");
			}
			Map<String, String> dataMap = new HashMap<String, String>();
			MetaDataObject operatorDataObject = ctx.getVE().getMetaFactory().getDataObject("Operator");
			MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
			MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
			MetaColumn filterMetaColumn = operatorMetaTable.get(field);
			MetaColumn secretMetaColumn = operatorMetaTable.get("TFA_SECRET");
			MetaColumn phoneMetaColumn = null;
			MetaColumn emailMetaColumn = null;
			// Phone and email columns are only selected when their field names are configured,
			// which keeps the select list and the later reads in step.
			if (StringUtils.isNotBlank(this.authProperties.getPhoneField())) {
				phoneMetaColumn = operatorMetaTable.get(this.authProperties.getPhoneField());
			}
			if (StringUtils.isNotBlank(this.authProperties.getEmailField())) {
				emailMetaColumn = operatorMetaTable.get(this.authProperties.getEmailField());
			}
			String sql = "select " + oidMetaColumn.getBindingDBColumnName() + ","
					+ secretMetaColumn.getBindingDBColumnName();
			if (phoneMetaColumn != null) {
				sql += "," + phoneMetaColumn.getBindingDBColumnName();
			}
			if (emailMetaColumn != null) {
				sql += "," + emailMetaColumn.getBindingDBColumnName();
			}
			sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
			sql += (userUseType == UserUseType.Code ? ("UPPER(" + filterMetaColumn.getBindingDBColumnName() + ")")
					: filterMetaColumn.getBindingDBColumnName()) + "=?";
			DataTable dt = ctx.getDBManager().execPrepareQuery(sql,
					userUseType == UserUseType.Code ? user.toUpperCase() : user);
			if (!dt.first()) {
				throw new CommonException("用户登录信息异常");
			} else {
				if (StringUtils.isNotBlank(this.authProperties.getPhoneField())) {
					dataMap.put(this.authProperties.getPhoneField(),
							dt.getString(phoneMetaColumn.getBindingDBColumnName()));
				}
				if (StringUtils.isNotBlank(this.authProperties.getEmailField())) {
					dataMap.put(this.authProperties.getEmailField(),
							dt.getString(emailMetaColumn.getBindingDBColumnName()));
				}
				String secret = dt.getString(secretMetaColumn.getBindingDBColumnName());
				// The new secret is written back at once so every later code, sent or typed from
				// an app, is derived from the same value.
				if (StringUtils.isBlank(secret)) {
					Long oid = dt.getLong(oidMetaColumn.getBindingDBColumnName());
					secret = this.totpGenerate.generateKey();
					sql = "update " + operatorMetaTable.getBindingDBTableName() + " set ";
					sql += secretMetaColumn.getBindingDBColumnName() + "=? where ";
					sql += oidMetaColumn.getBindingDBColumnName() + "=?";
					ctx.getDBManager().execPrepareUpdate(sql, secret, oid);
				}
				dataMap.put("secret", secret);
			}
			return dataMap;
		});
	}

	@Override
	public String getTwoFactorTotp(String clientID) throws Throwable {
		return SessionUtils.processWithContext(clientID, (ctx) -> {
			long userID = ctx.getUserID();
			// A user id of -1 means the client id has no signed-in session.
			if (userID == -1) {
            	throw new CommonException("会话标识'" + clientID + "'无效");
			} else {
				MetaDataObject operatorDataObject = ctx.getVE().getMetaFactory().getDataObject("Operator");
				MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
				MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
				MetaColumn secretMetaColumn = operatorMetaTable.get("TFA_SECRET");
				MetaColumn codeMetaColumn = operatorMetaTable.get("Code");
				String sql = "select " + oidMetaColumn.getBindingDBColumnName() + "," + codeMetaColumn.getBindingDBColumnName() + ","
						+ secretMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
				sql += oidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID);
				if (!dt.first()) {
					throw new CommonException("用户信息异常");
				} else {
					String secret = dt.getString(secretMetaColumn.getBindingDBColumnName());
					String code = dt.getString(codeMetaColumn.getBindingDBColumnName());
					// Creating the secret here as well means an operator can enrol an app before
					// any two-factor code has been sent.
					if (StringUtils.isBlank(secret)) {
						Long oid = dt.getLong(oidMetaColumn.getBindingDBColumnName());
						secret = totpGenerate.generateKey();
						sql = "update " + operatorMetaTable.getBindingDBTableName() + " set ";
						sql += secretMetaColumn.getBindingDBColumnName() + "=? where ";
						sql += oidMetaColumn.getBindingDBColumnName() + "=?";
						ctx.getDBManager().execPrepareUpdate(sql, secret, oid);
					}
					return "otpauth://totp/" + code + "?secret=" + secret;
				}
			}
		});
	}

	@Override
	public Boolean verifyPWD(String clientID, String password) throws Throwable {
		return SessionUtils.processWithContext(clientID, (ctx) -> {
			long userID = ctx.getUserID();
			if (userID == -1) {
            	throw new CommonException("会话标识'" + clientID + "'无效");
			} else {
				// 根据用户信息，读出原密码
				MetaDataObject operatorDataObject = ctx.getVE().getMetaFactory().getDataObject("Operator");
				MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
				MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
				MetaColumn passwordMetaColumn = operatorMetaTable.get("Password");
				String sql = "select " + passwordMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
				sql += oidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID);
				// 如果查询不到用户信息，抛个提示异常
				if (!dt.first()) {
					// A missing operator row raises the same session error as a wrong password in
					// the change methods.
					throw new SessionException(1,
							SessionException.formatMessage(ctx.getEnv(), 1));
				}
				RSA rsa = new RSA();
				String privateKey = SysPara.getInstance().get("PrivateKey");
				boolean valid = false;
				// 校验输入的密码与原密码是否一致
				String encryptPassword = dt.getString(passwordMetaColumn.getBindingDBColumnName());
				// The stored value is checked the way it was written: as a salted hash when the
				// encrypt type says so, otherwise as RSA ciphertext.
				if (isHashEncrypt(ctx)) {
					valid = hashCheck(password, encryptPassword);
				} else {
					valid = rsaCheck(rsa, password, encryptPassword, privateKey);
				}
				return valid;
			}
		});
	}

	@Override
	public void forceChangePWD(String clientIP, String locale, String language, UserUseType userUseType, String user,
			String password, String newPassword) throws Throwable {
		SessionUtils.processWithContext((ctx) -> {
			Env env = ctx.getEnv();
			this.setEnv(env, locale, language);
			env.setClientIP(clientIP);
			IChangePWDProcess changePWDProcess = null;
			// The optional change hook is named in the login setting and created by reflection; it
			// is notified of success or of any error thrown after it exists.
			try {
				IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
				MetaSetting metaSetting = metaFactory.getSetting();
				if (metaSetting != null) {
					MetaLoginSetting metaLoginSetting = metaSetting.getLogin();
					if (metaLoginSetting != null) {
						String changePwdProcess = metaLoginSetting.getChangePwdProcess();
						if (StringUtils.isNotBlank(changePwdProcess)) {
							changePWDProcess = (IChangePWDProcess) ReflectHelper.newInstance(ctx.getVE(), changePwdProcess);
						}
					}
				}
				String field = null;
				if (userUseType == UserUseType.Phone) {
					field = this.authProperties.getPhoneField();
				} else if (userUseType == UserUseType.Email) {
					field = this.authProperties.getEmailField();
				} else if (userUseType == UserUseType.Employee) {
					field = this.authProperties.getEmployeeField();
				} else if (userUseType == UserUseType.Code) {
					field = "Code";
				} else {
					throw new CommonException("用户登录使用类型'" + userUseType.toString() + "'未知");
				}
				MetaDataObject operatorDataObject = metaFactory.getDataObject("Operator");
				MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
				MetaColumn filterMetaColumn = operatorMetaTable.get(field);
				MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
				MetaColumn passwordMetaColumn = operatorMetaTable.get("Password");
				MetaColumn updateTimeMetaColumn = operatorMetaTable.get("UpdateTime");
				String sql = "select " + oidMetaColumn.getBindingDBColumnName() + ","
						+ passwordMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
				sql += (userUseType == UserUseType.Code ? ("UPPER(" + filterMetaColumn.getBindingDBColumnName() + ")")
						: filterMetaColumn.getBindingDBColumnName()) + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql,
						userUseType == UserUseType.Code ? user.toUpperCase() : user);
				// An unknown login name and a wrong old password raise the same error, so the
				// caller cannot tell the two apart.
				if (!dt.first()) {
					throw new SessionException(1,
							SessionException.formatMessage(ctx.getEnv(), 1));
				} else {
					RSA rsa = new RSA();
					String privateKey = SysPara.getInstance().get("PrivateKey");
					String publicKey = SysPara.getInstance().get("PublicKey");
					boolean valid = false;
					String encryptPassword = dt.getString(passwordMetaColumn.getBindingDBColumnName());
					if (isHashEncrypt(ctx)) {
						valid = hashCheck(password, encryptPassword);
					} else {
						valid = rsaCheck(rsa, password, encryptPassword, privateKey);
					}
					if (!valid) {
						throw new SessionException(1,
								SessionException.formatMessage(ctx.getEnv(), 1));
					}
					Long userID = dt.getLong(oidMetaColumn.getBindingDBColumnName());
					String newEncryptPassword = null;
					// The new password passes the password rule check before it is encrypted; a
					// rejection throws and reaches the failed hook.
					if (this.isHashEncrypt(ctx)) {
						newEncryptPassword = this.getNewPasswordHash(ctx, newPassword);
					} else {
						newEncryptPassword = this.getNewPasswordRSA(ctx, rsa, newPassword, publicKey);
					}
					sql = String.format("update %s set %s=?,%s=? where %s=?", operatorMetaTable.getBindingDBTableName(),
							passwordMetaColumn.getBindingDBColumnName(), updateTimeMetaColumn.getBindingDBColumnName(),
							oidMetaColumn.getBindingDBColumnName());
					// Setting UpdateTime to now restarts the password age that
					// checkNeedChangePassword measures, so the next login is not forced to change
					// again.
					ctx.getDBManager().execPrepareUpdate(sql, newEncryptPassword,new Date(),userID);
					if (changePWDProcess != null) {
						changePWDProcess.success(ctx);
					}
				}
				return null;
			} catch (Throwable e) {
				// Any error, including a wrong old password or a rule violation, is reported to
				// the hook and then thrown again to the caller.
				if (changePWDProcess != null) {
					changePWDProcess.failed(ctx, e);
				}
				throw e;
			}
		});
	}

	@Override
	public void changePWD(String clientIP, String locale, String language, String clientID, String password,
			String newPassword) throws Throwable {
		SessionUtils.processWithContext(clientID, (ctx) -> {
			Env env = ctx.getEnv();
			this.setEnv(env, locale, language);
			env.setClientID(clientID);
			env.setClientIP(clientIP);
			IChangePWDProcess changePWDProcess = null;
			try {
				long userID = ctx.getUserID();
				// The session check sits inside the try, so an invalid client id also reaches the
				// failed hook when one is configured.
				if (userID == -1) {
					throw new CommonException("会话标识'" + clientID + "'无效");
				}
				IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
				MetaSetting metaSetting = metaFactory.getSetting();
				if (metaSetting != null) {
					MetaLoginSetting metaLoginSetting = metaSetting.getLogin();
					if (metaLoginSetting != null) {
						String changePwdProcess = metaLoginSetting.getChangePwdProcess();
						if (StringUtils.isNotBlank(changePwdProcess)) {
							changePWDProcess = (IChangePWDProcess) ReflectHelper.newInstance(ctx.getVE(), changePwdProcess);
						}
					}
				}
				MetaDataObject operatorDataObject = metaFactory.getDataObject("Operator");
				MetaTable operatorMetaTable = operatorDataObject.getTable("SYS_Operator");
				MetaColumn oidMetaColumn = operatorMetaTable.getOIDColumn();
				MetaColumn passwordMetaColumn = operatorMetaTable.get("Password");
				MetaColumn updateTimeMetaColumn = operatorMetaTable.get("UpdateTime");
				String sql = "select " + passwordMetaColumn.getBindingDBColumnName();
				sql += " from " + operatorMetaTable.getBindingDBTableName() + " where ";
				sql += oidMetaColumn.getBindingDBColumnName() + "=?";
				DataTable dt = ctx.getDBManager().execPrepareQuery(sql, userID);
				if (!dt.first()) {
					throw new SessionException(1,
							SessionException.formatMessage(ctx.getEnv(), 1));
				} else {
					RSA rsa = new RSA();
					String privateKey = SysPara.getInstance().get("PrivateKey");
					String publicKey = SysPara.getInstance().get("PublicKey");
					boolean valid = false;
					String encryptPassword = dt.getString(passwordMetaColumn.getBindingDBColumnName());
					if (isHashEncrypt(ctx)) {
						valid = hashCheck(password, encryptPassword);
					} else {
						valid = rsaCheck(rsa, password, encryptPassword, privateKey);
					}
					if (!valid) {
						throw new SessionException(1,
								SessionException.formatMessage(ctx.getEnv(), 1));
					}
					String newEncryptPassword = null;
					if (this.isHashEncrypt(ctx)) {
						newEncryptPassword = this.getNewPasswordHash(ctx, newPassword);
					} else {
						newEncryptPassword = this.getNewPasswordRSA(ctx, rsa, newPassword, publicKey);
					}
					sql = String.format("update %s set %s=?,%s=? where %s=?", operatorMetaTable.getBindingDBTableName(),
							passwordMetaColumn.getBindingDBColumnName(), updateTimeMetaColumn.getBindingDBColumnName(),
							oidMetaColumn.getBindingDBColumnName());
					// Stores the new password and the change time together, which restarts the
					// validity period for this operator.
					ctx.getDBManager().execPrepareUpdate(sql, newEncryptPassword, new Date(), userID);
					if (changePWDProcess != null) {
						changePWDProcess.success(ctx);
					}
				}
				return null;
			} catch (Throwable e) {
				if (changePWDProcess != null) {
					changePWDProcess.failed(ctx, e);
				}
				throw e;
			}
		});
	}

	// 加密类型为 2 时使用哈希方式保存密码
	private boolean isHashEncrypt(DefaultContext ctx) {
		// A missing setting or login section counts as not hashed, so RSA is the fallback.
		MetaSetting metaSetting = ctx.getVE().getMetaFactory().getSetting();
		return metaSetting != null && metaSetting.getLogin() != null
				&& metaSetting.getLogin().getEncryptType() == 2;
	}

	/**
	 * The stored value is Base64 of RSA ciphertext; it is decrypted with the private key and
	 * compared to the typed password exactly, case included.
	 */
	private boolean rsaCheck(RSA rsa, String password, String encryptPassword, String privateKey) throws Exception {
		byte[] bytes = Base64.decodeBase64(encryptPassword.getBytes());
		bytes = rsa.decryptByPrivate(bytes, privateKey);
		String dbPassword = new String(bytes);
		return password.equals(dbPassword);
	}

	/**
	 * The salted hash carries its own salt, so only the password and the stored string are needed.
	 */
	private boolean hashCheck(String password, String hash) throws Exception {
		return SaltHash.validatePassword(password, hash);
	}
	
	/**
	 * Encrypts with the public key and Base64-encodes the result, the inverse of rsaCheck. Both
	 * use the platform default charset for the bytes, so the round trip matches.
	 */
	private String getNewPasswordRSA(DefaultContext context, RSA rsa, String password, String publicKey) throws Throwable {
		MidPasswordRuleChecker.getInstance().check(password,context.getEnv().getLocale(),context);
		return new String(Base64.encodeBase64(rsa.encryptByPublic(password.getBytes(), publicKey)));
	}
	
	/**
	 * A new salted hash is created for every change, after the same rule check as the RSA path.
	 */
	private String getNewPasswordHash(DefaultContext context, String password) throws Throwable {
		MidPasswordRuleChecker.getInstance().check(password,context.getEnv().getLocale(),context);
		return SaltHash.createHash(password);
	}

	/**
	 * Blank values leave the session's current locale and language unchanged.
	 */
	private void setEnv(Env env, String locale, String language) {
		if (StringUtils.isNotBlank(locale)) {
			env.setLocale(locale);
		}
		if (StringUtils.isNotBlank(language)) {
			env.setLanguage(language);
		}
	}

}
