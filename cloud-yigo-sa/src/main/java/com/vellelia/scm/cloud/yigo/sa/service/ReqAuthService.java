/*
 * Serves session, login and validation-code requests over an RSA wire format keyed by the
 * PrivateKey and PublicKey system parameters. Clients receive the public key from getPublicKey;
 * incoming payloads go through decrypt (Base64, then hex, then RSA with the private key), and
 * replies go through encrypt, the mirror path with the same private key. authProcess decrypts
 * twice, first the AuthInfo and then its loginInfo, before logging in inside a platform context.
 * queryValidateImage stores a fresh code on the session kept under tmpClientId, and oauthProcess
 * hands decrypted data to an AuthHandle subtype.
 */
package com.vellelia.scm.cloud.yigo.sa.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.scm.cloud.yigo.sa.auth.AuthHandle;
import com.vellelia.scm.cloud.yigo.sa.auth.ValidateCodeImageHandle;
import com.vellelia.scm.cloud.yigo.sa.auth.ValidateCodeImageInfo;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.guice.GuiceUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.eapp.utils.security.RSAUtils;
import com.vellelia.scm.yigo.extend.utils.LoginResult;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.scm.yigo.transfer.auth.AuthInfo;
import com.vellelia.scm.yigo.transfer.auth.AuthResult;
import com.vellelia.scm.yigo.transfer.auth.EncryptInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;
import com.vellelia.yes.mid.auth.cache.TempSessionInfo;
import com.vellelia.yes.tools.json.JSONUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.SessionException;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;

import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ReqAuthService {

	/**
	 * Returns the SessionUtils check for clientId.
	 */
	public boolean valid(String clientId) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		return SessionUtils.vaildSession(clientId);
	}

	public boolean logout(String clientId, String locale, String clientIP) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		return SessionUtils.logout(clientId, locale, clientIP);
	}

	/**
	 * Decrypts authDataStr into OAuthInfo, runs the AuthHandle subtype picked by
	 * getSubTypesOfByLoadLevel, and returns its OAuthResult serialized and encrypted.
	 */
	public String oauthProcess(String clientId, String locale, String clientIP, String authDataStr) throws CommonException {
		Class<AuthHandle> authHandleClass = ClassUtils.getSubTypesOfByLoadLevel(AuthHandle.class);
		// Without a handler class the request fails before any key is loaded or data decrypted.
		if (authHandleClass == null) {
			throw new CommonException("单点登录处理类没有找到");
		}

		// The same key decrypts the request and later encrypts the reply.
		PrivateKey privateKey = this.getPrivateKey();
		String authJson = this.decrypt(authDataStr, privateKey);

		OAuthInfo authInfo = JSON.parseObject(authJson, OAuthInfo.class);

		AuthHandle authHandle = ClassUtils.instance(authHandleClass);
		OAuthResult authResult = authHandle.process(clientId, locale, clientIP, authInfo);

		// WriteClassName adds fastjson's @type field naming the concrete result class.
		String jsonStr = JSON.toJSONString(authResult, SerializerFeature.WriteClassName);
		return this.encrypt(jsonStr, privateKey);
	}

	/**
	 * Issues a validation image for a client identified by tmpClientId: the code is kept in that
	 * session and only the image, Base64-encoded, is returned.
	 */
	public String queryValidateImage(String tmpClientId) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		return SessionUtils.processWithContext(new YigoRunnable<String>() {
			public String run(DefaultContext ctx) throws Throwable {
				// Provider slot 0 is used; if it is absent the call fails with a CommonException
				// carrying a SessionException-formatted message.
				ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(0);
				if (null == provider) {
					throw new CommonException(SessionException.formatMessage(ctx.getEnv(), 5));
				}

				ISessionInfoMap sessionInfoMap = provider.getSessionInfoMap();
				ISessionInfo sessionInfo;
				// An existing session under tmpClientId is reused, so a repeat request replaces
				// its code; otherwise a new TempSessionInfo holds it.
				if (sessionInfoMap.contains(tmpClientId)) {
					sessionInfo = sessionInfoMap.get(tmpClientId);
				} else {
					sessionInfo = new TempSessionInfo();
				}

				// A null handle from Guice ends the call with a CommonException before any code is
				// made.
				ValidateCodeImageHandle validateCodeImageHandle = GuiceUtils.getInstance(ValidateCodeImageHandle.class);
				if (null == validateCodeImageHandle) {
					throw new CommonException("验证码图片处理类为空");
				}
				ValidateCodeImageInfo validateCodeImageInfo = validateCodeImageHandle.process();

				sessionInfo.setValidateCode(validateCodeImageInfo.getCode());
				// put runs in both branches, so a new TempSessionInfo is registered and an
				// existing one is written back after its code changes.
				sessionInfoMap.put(tmpClientId, sessionInfo);
				// The code text itself is not part of the reply.
				return Base64.encodeBase64String(validateCodeImageInfo.getImage());
			}
		});
	}

	/**
	 * Base64-decodes the PublicKey parameter to an RSA key and returns its modulus and exponent as
	 * lowercase hex beside the original Base64 string.
	 */
	public String getPublicKey() throws CommonException {
		String publicKeyStr = SysPara.getInstance().get("PublicKey");
		byte[] publicKeyBytes = Base64.decodeBase64(publicKeyStr.getBytes());

		RSAPublicKey publicKey = (RSAPublicKey) RSAUtils.getPublicKey(publicKeyBytes);
		// toByteArray is two's-complement, so a modulus with its top bit set gains a leading zero
		// byte and its hex starts with 00; exponent 65537 gives bytes 01 00 01, hex 010001.
		String modulus = new String(Hex.encodeHex(publicKey.getModulus().toByteArray()));
		String publicExponent = new String(Hex.encodeHex(publicKey.getPublicExponent().toByteArray()));

		EncryptInfo encryptInfo = new EncryptInfo(modulus, publicExponent, publicKeyStr);
		return JSON.toJSONString(encryptInfo, SerializerFeature.WriteClassName);
	}

	/**
	 * Password login: the outer payload becomes AuthInfo, and its loginInfo is decrypted again
	 * into JSON with user, password and validatecode fields.
	 */
	public String authProcess(String authDataStr) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		PrivateKey privateKey = this.getPrivateKey();
		String decryptStr = this.decrypt(authDataStr, privateKey);
		AuthInfo authInfo = JSON.parseObject(decryptStr, AuthInfo.class);

		String loginInfoEncrypt = authInfo.getLoginInfo();
		String loginInfo = this.decrypt(loginInfoEncrypt, privateKey);
		JSONObject loginJson = JSON.parseObject(loginInfo);
		
		return SessionUtils.processWithContext(new YigoRunnable<String>() {
			@Override
			public String run(DefaultContext ctx) throws Throwable {
				boolean isMobile = false;
				// Mode 2 marks a mobile login; any other mode is treated as non-mobile.
				if (authInfo.getMode() == 2) {
					isMobile = true;
				}
				// paras is parsed into a map only when non-empty; null or empty passes null.
				LoginResult loginResult = SessionUtils.login(ctx, isMobile, authInfo.getLocale(),
						authInfo.getClientId(), authInfo.getTmpClientId(), authInfo.getReqIP(),
						loginJson.getString("user"), loginJson.getString("password"),
						loginJson.getString("validatecode"), StringUtils.isNotEmpty(authInfo.getParas()) ? JSONUtil.toMap(authInfo.getParas()) : null);

				// Only these five LoginResult fields are copied into the reply.
				AuthResult authResult = new AuthResult();
				authResult.setClientId(loginResult.getClientId());
				authResult.setUserId(loginResult.getUserId());
				authResult.setUserName(loginResult.getUserName());
				authResult.setSessionParas(loginResult.getSessionParas());
				authResult.setTime(loginResult.getTime());

				String jsonStr = JSON.toJSONString(authResult, SerializerFeature.WriteClassName);
				// Reached through ReqAuthService.this from the anonymous YigoRunnable; the
				// encrypted text is the run result.
				return ReqAuthService.this.encrypt(jsonStr, privateKey);
			}
		});
	}

	/**
	 * Encrypts the login session's parameters as JSON; a missing session is an error, while null
	 * parameters yield the encryption of "{}".
	 */
	public String getSessionParas(String clientId) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		ISessionInfo sessionInfo = SessionUtils.getLoginSession(clientId);
		if (null == sessionInfo) {
			throw new CommonException("会话'" + clientId + "'为空");
		}

		String json = "{}";
		Map<String, Object> sessionParas = sessionInfo.getSessionParas();
		if (null != sessionParas) {
			try {
				json = JSONUtil.toJSON(sessionParas).toString();
			} catch (Throwable e) {
				throw CommonException.wrap(e);
			}
		}

		PrivateKey privateKey = this.getPrivateKey();
		return this.encrypt(json, privateKey);
	}

	/**
	 * Reverses encrypt: Base64-decode, read the bytes as hex text and decode it, RSA-decrypt, then
	 * read UTF-8. Example: ciphertext bytes 1F A0 arrive as Base64 "MWZhMA==", which decodes to
	 * hex "1fa0" and back to those two bytes.
	 */
	private String decrypt(String encryptData, PrivateKey privateKey) throws CommonException {
		try {
			byte[] data = Base64.decodeBase64(encryptData.getBytes());
			// new String uses the platform charset; hex digits are ASCII, so an ASCII-compatible
			// default reads them unchanged.
			data = Hex.decodeHex(new String(data).toCharArray());
			data = RSAUtils.decryptByPrivateKey(data, privateKey);

			return org.apache.commons.codec.binary.StringUtils.newStringUtf8(data);
		} catch (DecoderException e) {
			throw CommonException.wrap(e);
		}
	}

	/**
	 * Reads and parses the PrivateKey parameter on each call; this one key serves both encrypt and
	 * decrypt.
	 */
	private PrivateKey getPrivateKey() throws CommonException {
		String privateKeyStr = SysPara.getInstance().get("PrivateKey");
		byte[] privateKeyBytes = Base64.decodeBase64(privateKeyStr.getBytes());

		return RSAUtils.getPrivateKey(privateKeyBytes);
	}

	/**
	 * UTF-8 bytes are RSA-encrypted with the private key, then the ciphertext becomes lowercase
	 * hex and that hex text is Base64-encoded, so output is about 8/3 of the ciphertext length.
	 */
	private String encrypt(String data, PrivateKey privateKey) throws CommonException {
		byte[] encryptBytes = RSAUtils.encryptByPrivateKey(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(data), privateKey);
		String hexStr = new String(Hex.encodeHex(encryptBytes));
		return Base64.encodeBase64String(hexStr.getBytes());
	}
}
