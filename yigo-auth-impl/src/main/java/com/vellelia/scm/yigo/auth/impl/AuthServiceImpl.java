/*
 * Handles client login and password requests, each carrying an RSA-encrypted JSON payload. It
 * decrypts the payload with the private key from system parameters, extracts the user type and
 * credentials, and hands them to the configured AuthHandler. Login also checks that the chosen
 * user type is enabled in AuthProperties before it delegates. Every handler call is wrapped, so
 * any Throwable from the handler leaves as a CommonException through ExceptionWrapUtils.
 */
package com.vellelia.scm.yigo.auth.impl;

import com.vellelia.scm.yigo.api.auth.AuthHandler;
import com.vellelia.scm.yigo.api.auth.CaptchaImageResult;
import com.vellelia.scm.yigo.api.auth.LoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.vellelia.scm.yigo.exchange.auth.AuthService;
import com.vellelia.yigo.mid.para.SysPara;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.security.crypto.RSAUtils;

import java.security.interfaces.RSAPrivateKey;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthServiceImpl implements AuthService {

    @Autowired
    private AuthHandler authHandler;

    @Autowired
    private AuthProperties authProperties;

    @Override
    public LoginResult login(String clientIP, String locale, String language, String clientID, boolean mobile, String loginInfo, String paras) throws CommonException {
        // Checked before decryption, so a missing session identifier fails without loading the
        // private key.
        if (StringUtils.isBlank(clientID)) {
            throw new CommonException("会话标识为空");
        }
        String loginInfoJsonStr = this.decrypt(loginInfo);
        JSONObject loginInfoJson = new JSONObject(loginInfoJsonStr);

        // The type defaults to Code when the payload omits it. A non-blank name that is not a
        // UserUseType constant makes valueOf throw IllegalArgumentException, which escapes
        // unwrapped because it is raised outside the try block.
        UserUseType userUseType = UserUseType.Code;
        String strType = loginInfoJson.optString("type");
        if (StringUtils.isNotBlank(strType)) {
            userUseType = UserUseType.valueOf(strType);
        }
        // optString returns an empty string for a missing key, so these values are never null. A
        // missing password therefore reaches the handler as an empty string.
        String user = loginInfoJson.optString("user");
        String password = loginInfoJson.optString("password");
        String captchaToken = loginInfoJson.optString("captchaToken");
        String captcha = loginInfoJson.optString("captcha");
        String twoFactorCaptcha = loginInfoJson.optString("twoFactorCaptcha");

        if (userUseType == null) {
            throw new CommonException("用户使用类型为空");
        }
        // Each alternative login type is allowed only when its lookup field is configured. Code
        // has no such gate.
        if (userUseType == UserUseType.Phone && StringUtils.isBlank(authProperties.getPhoneField())) {
            throw new CommonException("不允许手机号登录");
        }
        if (userUseType == UserUseType.Email && StringUtils.isBlank(authProperties.getEmailField())) {
            throw new CommonException("不允许电子邮件地址登录");
        }
        if (userUseType == UserUseType.Employee && StringUtils.isBlank(authProperties.getEmployeeField())) {
            throw new CommonException("不允许员工号登录");
        }
        if (StringUtils.isBlank(user)) {
            throw new CommonException("用户信息为空");
        }
        // Catching Throwable means Errors as well as exceptions from the handler are converted by
        // ExceptionWrapUtils.wrap.
        try {
            return authHandler.login(clientIP, locale, language, clientID, mobile, userUseType, user, password,
                    captchaToken, captcha, twoFactorCaptcha, paras);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * Reads the Base64 key text from system parameter PrivateKey on every call. If get returns
     * null, getBytes throws a NullPointerException.
     */
    private RSAPrivateKey getPrivateKey() throws CommonException {
        String privateKeyStr = SysPara.getInstance().get("PrivateKey");
        byte[] privateKeyBytes = Base64.decodeBase64(privateKeyStr.getBytes());
        return RSAUtils.getPrivateKey(privateKeyBytes);
    }

    /**
     * Reverses the client's encoding. The Base64 text decodes to bytes that are hex characters,
     * the hex decodes to RSA ciphertext, and the decrypted bytes are read as UTF-8 JSON. For
     * example, Base64 of the text 0a1b yields the two bytes 0x0a 0x1b before RSA. Only a
     * DecoderException from bad hex is caught here.
     */
    private String decrypt(String encryptData) throws CommonException {
        try {
            byte[] data = Base64.decodeBase64(encryptData.getBytes());
            data = Hex.decodeHex(new String(data));
            data = RSAUtils.decryptByPrivateKey(data, getPrivateKey());
            return org.apache.commons.codec.binary.StringUtils.newStringUtf8(data);
        } catch (DecoderException e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }


    @Override
    public void logout(String locale, String language, String clientID) throws CommonException {
        try {
            authHandler.logout(locale, language, clientID);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public Boolean showValidateImage(String loginInfo) throws CommonException {
        String loginInfoJsonStr = this.decrypt(loginInfo);
        JSONObject loginInfoJson = new JSONObject(loginInfoJsonStr);
        UserUseType userUseType = UserUseType.Code;
        String strType = loginInfoJson.optString("type");
        if (StringUtils.isNotBlank(strType)) {
            userUseType = UserUseType.valueOf(strType);
        }
        String user = loginInfoJson.optString("user");
        try {
            return authHandler.showValidateImage(userUseType, user);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public CaptchaImageResult queryCaptchaImage() throws CommonException {
        try {
            return authHandler.queryCaptchaImage();
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public Boolean useTwoFactorCaptcha(String loginInfo) throws CommonException {
        String loginInfoJsonStr = this.decrypt(loginInfo);
        JSONObject loginInfoJson = new JSONObject(loginInfoJsonStr);
        UserUseType userUseType = UserUseType.Code;
        String strType = loginInfoJson.optString("type");
        if (StringUtils.isNotBlank(strType)) {
            userUseType = UserUseType.valueOf(strType);
        }
        String user = loginInfoJson.optString("user");
        try {
            return authHandler.useTwoFactorCaptcha(userUseType, user);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public Integer sendTwoFactorCaptcha(String loginInfo) throws CommonException {
        String loginInfoJsonStr = this.decrypt(loginInfo);
        JSONObject loginInfoJson = new JSONObject(loginInfoJsonStr);
        UserUseType userUseType = UserUseType.Code;
        String strType = loginInfoJson.optString("type");
        if (StringUtils.isNotBlank(strType)) {
            userUseType = UserUseType.valueOf(strType);
        }
        String user = loginInfoJson.optString("user");
        try {
            return authHandler.sendTwoFactorCaptcha(userUseType, user);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public String getTwoFactorTotp(String clientID) throws CommonException {
        try {
            return authHandler.getTwoFactorTotp(clientID);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public Boolean verifyPWD(String clientID, String pwdInfo) throws CommonException {
        String pwdInfoJsonStr = this.decrypt(pwdInfo);
        JSONObject pwdInfoJson = new JSONObject(pwdInfoJsonStr);
        String password = pwdInfoJson.optString("password");
        try {
            return authHandler.verifyPWD(clientID, password);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public void forceChangePWD(String clientIP, String locale, String language, String pwdInfo) throws CommonException {
        String pwdInfoJsonStr = this.decrypt(pwdInfo);
        JSONObject pwdInfoJson = new JSONObject(pwdInfoJsonStr);
        UserUseType userUseType = UserUseType.Code;
        String strType = pwdInfoJson.optString("type");
        if (StringUtils.isNotBlank(strType)) {
            userUseType = UserUseType.valueOf(strType);
        }
        String user = pwdInfoJson.optString("user");
        String password = pwdInfoJson.optString("password");
        // Unlike optString, getString throws JSONException when newPassword is missing, so such a
        // request fails before the comparison. The comparison is exact and case-sensitive.
        String newPassword = pwdInfoJson.getString("newPassword");
        if (password.equals(newPassword)) {
            throw new CommonException("新旧密码不能一致");
        }
        try {
            authHandler.forceChangePWD(clientIP, locale, language, userUseType, user, password, newPassword);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }

    @Override
    public void changePWD(String clientIP, String locale, String language, String clientID, String pwdInfo) throws CommonException {
        String pwdInfoJsonStr = this.decrypt(pwdInfo);
        JSONObject pwdInfoJson = new JSONObject(pwdInfoJsonStr);
        String password = pwdInfoJson.optString("password");
        String newPassword = pwdInfoJson.getString("newPassword");
        if (password.equals(newPassword)) {
            throw new CommonException("新旧密码不能一致");
        }
        try {
            authHandler.changePWD(clientIP, locale, language, clientID, password, newPassword);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
    }
}
