/*
 * Logs a user in or out of a session context from SessionUtils, keyed by a client ID. Both public
 * login overloads delegate to one private login: the first verifies the password, the second skips
 * that check. Login sets locale, language, client ID and IP on the context's Env, runs
 * LoginExtend, and then checks that the returned clientID matches the one requested. Logout uses
 * the context bound to the given client ID.
 */
package com.vellelia.scm.yigo.extend.auth;

import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yigo.mid.auth.Logout;
import com.vellelia.yigo.mid.base.LoginInfo;
import com.vellelia.yigo.struct.env.Env;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AuthUtils {

	public static long login(String clientIP, String locale, String language, String clientID, boolean mobile,
			String userCode, String password, Map<String, Object> paras) throws CommonException {
		return login(clientIP, locale, language, clientID, mobile, userCode, true, password, paras);
	}

	public static long login(String clientIP, String locale, String language, String clientID, boolean mobile,
			String userCode, Map<String, Object> paras) throws CommonException {
		// Passes checkPassword as false with an empty password, so the login goes ahead without
		// verifying credentials.
		return login(clientIP, locale, language, clientID, mobile, userCode, false, "", paras);
	}

	private static long login(String clientIP, String locale, String language, String clientID, boolean mobile,
			String userCode, boolean checkPassword, String password, Map<String, Object> paras) throws CommonException {
		if (StringUtils.isBlank(clientID)) {
			throw new CommonException("会话标识为空");
		}
		return SessionUtils.processWithContext(ctx -> {
			Env env = ctx.getEnv();
			setEnv(env, locale, language);
			env.setClientID(clientID);
			env.setClientIP(clientIP);
			// The client type argument is 2 when mobile is true and 1 otherwise.
			LoginInfo loginInfo = new LoginInfo(userCode, password, -1, (mobile ? 2 : 1), "", "", paras);
			LoginExtend loginExtend = new LoginExtend(loginInfo, checkPassword);
			JSONObject loginJson = loginExtend.doLogin(ctx);
			String lClientID = loginJson.getString("clientID");
			// If the returned clientID differs from the requested one, the login just made is
			// logged out before the exception is thrown.
			if (!clientID.equals(lClientID)) {
				Logout logout = new Logout();
				logout.doLogout(ctx);
				throw new CommonException("登录异常");
			}
			return loginJson.getLong("UserID");
		});
	}

	public static void logout(String locale, String language, String clientID) throws CommonException {
		SessionUtils.processWithContext(clientID, ctx -> {
			long userID = ctx.getUserID();
			// A user ID of -1 means no user is set on the context, so logout is skipped.
			if (userID != -1l) {
				Env env = ctx.getEnv();
				setEnv(env, locale, language);
				Logout logout = new Logout();
				logout.doLogout(ctx);
			}
			return null;
		});
	}

	/**
	 * A blank value leaves the Env's current locale or language unchanged.
	 */
	private static void setEnv(Env env, String locale, String language) {
		if (StringUtils.isNotBlank(locale)) {
			env.setLocale(locale);
		}
		if (StringUtils.isNotBlank(language)) {
			env.setLanguage(language);
		}
	}
}
