// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.auth;

import com.vellelia.yes.common.encrypt.RSA;
import com.vellelia.yes.common.encrypt.SaltHash;
import com.vellelia.yigo.common.exception.CoreException;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.LoginInfo;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.session.SessionInfo;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.env.Env;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Logs an operator of table SYS_Operator (OID, Code, Name, Password) in: the operator is found by
 * code (any case), the password checked, and a session with the operator's roles (table
 * SYS_OperatorRole: SOID the operator, Role) is put into the provider of the client type
 * (1 desktop, 2 mobile) under the context's client ID. A stored password is a salted hash
 * when the solution's Login EncryptType is 2, else Base64 of the password RSA-encrypted with the
 * system parameter PublicKey.
 */
public class Login {

	protected final LoginInfo loginInfo;

	private DataTable operator;

	public Login(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public JSONObject doLogin(DefaultContext ctx) throws Throwable {
		operator = ctx.getDBManager().execPrepareQuery(
				"select OID, Code, Name, Password from SYS_Operator where UPPER(Code)=?", loginInfo.getUserCode().toUpperCase());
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
		Map<String, Object> sessionParas = new HashMap<>(loginInfo.getParas() == null ? Collections.emptyMap() : loginInfo.getParas());
		List<Long> roleIDs = new ArrayList<>();
		DataTable roles = ctx.getDBManager().execPrepareQuery("select Role from SYS_OperatorRole where SOID=?", userID);
		while (roles.next()) {
			roleIDs.add(roles.getLong("Role"));
		}
		SessionInfoProviderHolder.getProvider(loginInfo.getClientType()).getSessionInfoMap().put(clientID,
				new SessionInfo(clientID, env.getClientIP(), loginInfo.getClientType(), sessionParas, userID, roleIDs, time));
		env.setUserID(userID);
		JSONObject result = new JSONObject();
		result.put("clientID", clientID);
		result.put("UserID", userID);
		result.put("Name", operator.getString("Name"));
		result.put("Time", time.getTime());
		result.put("SessionParas", new JSONObject(sessionParas).toString());
		return result;
	}

	protected void passwordCheck(DefaultContext ctx) throws Throwable {
		String stored = operator.getString("Password");
		String given = loginInfo.getPassword() == null ? "" : loginInfo.getPassword();
		boolean valid;
		if (stored == null || stored.isEmpty()) {
			valid = given.isEmpty();
		} else {
			MetaSetting setting = ctx.getVE().getMetaFactory().getSetting();
			if (setting != null && setting.getLogin() != null && setting.getLogin().getEncryptType() == 2) {
				valid = SaltHash.validatePassword(given, stored);
			} else {
				byte[] plain = new RSA().decryptByPrivate(Base64.getMimeDecoder().decode(stored), SysPara.getInstance().get("PrivateKey"));
				valid = given.equals(new String(plain, StandardCharsets.UTF_8));
			}
		}
		if (!valid) {
			throw new CoreException(-1, "用户名或密码错误");
		}
	}
}
