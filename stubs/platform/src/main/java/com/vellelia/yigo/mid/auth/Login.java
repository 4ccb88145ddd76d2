// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.auth;

import com.vellelia.yigo.common.exception.CoreException;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.LoginInfo;
import com.vellelia.yigo.mid.session.SessionInfo;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.env.Env;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Logs an operator of table SYS_Operator (OID, Code, Name, Password) in: the operator is found by
 * code, the password checked, and a session is put into the provider of the client type (1
 * desktop, 2 mobile) under the context's client ID.
 */
public class Login {

	protected final LoginInfo loginInfo;

	private DataTable operator;

	public Login(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public JSONObject doLogin(DefaultContext ctx) throws Throwable {
		operator = ctx.getDBManager().execPrepareQuery("select OID, Code, Name, Password from SYS_Operator where Code=?",
				loginInfo.getUserCode());
		if (!operator.first()) {
			throw new CoreException(-1, "用户'" + loginInfo.getUserCode() + "'不存在");
		}
		passwordCheck(ctx);
		Env env = ctx.getEnv();
		String clientID = env.getClientID();
		if (clientID == null || clientID.isEmpty()) {
			clientID = UUID.randomUUID().toString().replace("-", "");
			env.setClientID(clientID);
		}
		long userID = operator.getLong("OID");
		Date time = new Date();
		JSONObject sessionParas = new JSONObject(loginInfo.getParas() == null ? Collections.emptyMap() : loginInfo.getParas());
		SessionInfoProviderHolder.getProvider(loginInfo.getClientType()).getSessionInfoMap().put(clientID,
				new SessionInfo(clientID, env.getClientIP(), loginInfo.getClientType(), sessionParas.toString(), userID,
						Collections.emptyList(), time));
		env.setUserID(userID);
		JSONObject result = new JSONObject();
		result.put("clientID", clientID);
		result.put("UserID", userID);
		result.put("Name", operator.getString("Name"));
		result.put("Time", time.getTime());
		result.put("SessionParas", sessionParas.toString());
		return result;
	}

	protected void passwordCheck(DefaultContext ctx) throws Throwable {
		String stored = operator.getString("Password");
		if (!String.valueOf(stored == null ? "" : stored).equals(loginInfo.getPassword())) {
			throw new CoreException(-1, "密码错误");
		}
	}
}
