/*
 * Holds the yigo.auth settings that Spring binds from configuration, including defaults from the
 * bundled yigo-auth.properties. It is a plain mutable bean that the auth services read. A field
 * with no initializer keeps its Java default (0, false or null) when no property supplies it.
 */
package com.vellelia.scm.yigo.auth.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yigo.auth")
public class AuthProperties {

    private int loginFailShowValidate;

    /**
     * A blank value makes AuthServiceImpl.login reject Phone logins. getLoginDef reports
     * phoneLogin as true only when this value is non-blank.
     */
    private String phoneField;

    /**
     * A blank value makes AuthServiceImpl.login reject Email logins.
     */
    private String emailField;

    /**
     * A blank value makes AuthServiceImpl.login reject Employee logins.
     */
    private String employeeField;

    private String tenantField;

    /**
     * Copied as is into the login definition JSON as alwaysShowValidate.
     */
    private boolean alwaysShowValidate;

    /**
     * Sent to the client unchanged as showTwoFactorCaptcha. Values 1 and 2 also turn on
     * showSendTwoFactorCaptcha unless the TOTP authenticator is enabled. For example, type 2 with
     * useTotpAuthenticator false gives true, type 2 with it true gives false, and type 0 always
     * gives false.
     */
    private int twoFactorCaptchaType = 0;

    /**
     * When true, getLoginDef hides the send-captcha action even for captcha types 1 and 2.
     */
    private boolean useTotpAuthenticator = false;

    /**
     * 发送双因子验证码（短信、邮箱）间隔，单位：秒
     */
    private int twoFactorCaptchaTimeout = 60;

    private int passwordValidity = 0;

    private boolean allowSetMenuStyle = true;

    private String defaultMenuStyle;

    private boolean allowSetMultiTab = true;

    private boolean defaultMultiTab = true;

    /**
     * 验证码有效时间（单位：秒）
     */
    private int captchaImageTimeout;

    /**
     * 登录失败定时失效时间（单位：分钟）
     */
    private int loginFailTimeout;


    public int getLoginFailShowValidate() {
        return loginFailShowValidate;
    }

    public void setLoginFailShowValidate(int loginFailShowValidate) {
        this.loginFailShowValidate = loginFailShowValidate;
    }

    public String getPhoneField() {
        return phoneField;
    }

    public void setPhoneField(String phoneField) {
        this.phoneField = phoneField;
    }

    public String getEmailField() {
        return emailField;
    }

    public void setEmailField(String emailField) {
        this.emailField = emailField;
    }

    public String getEmployeeField() {
        return employeeField;
    }

    public void setEmployeeField(String employeeField) {
        this.employeeField = employeeField;
    }

    public String getTenantField() {
        return tenantField;
    }

    public void setTenantField(String tenantField) {
        this.tenantField = tenantField;
    }

    public boolean isAlwaysShowValidate() {
        return alwaysShowValidate;
    }

    public void setAlwaysShowValidate(boolean alwaysShowValidate) {
        this.alwaysShowValidate = alwaysShowValidate;
    }

    public int getTwoFactorCaptchaType() {
        return twoFactorCaptchaType;
    }

    public void setTwoFactorCaptchaType(int twoFactorCaptchaType) {
        this.twoFactorCaptchaType = twoFactorCaptchaType;
    }

    public boolean isUseTotpAuthenticator() {
        return useTotpAuthenticator;
    }

    public void setUseTotpAuthenticator(boolean useTotpAuthenticator) {
        this.useTotpAuthenticator = useTotpAuthenticator;
    }

    public int getTwoFactorCaptchaTimeout() {
        return twoFactorCaptchaTimeout;
    }

    public void setTwoFactorCaptchaTimeout(int twoFactorCaptchaTimeout) {
        this.twoFactorCaptchaTimeout = twoFactorCaptchaTimeout;
    }

    public int getPasswordValidity() {
        return passwordValidity;
    }

    public void setPasswordValidity(int passwordValidity) {
        this.passwordValidity = passwordValidity;
    }

    public boolean isAllowSetMenuStyle() {
        return allowSetMenuStyle;
    }

    public void setAllowSetMenuStyle(boolean allowSetMenuStyle) {
        this.allowSetMenuStyle = allowSetMenuStyle;
    }

    public String getDefaultMenuStyle() {
        return defaultMenuStyle;
    }

    public void setDefaultMenuStyle(String defaultMenuStyle) {
        this.defaultMenuStyle = defaultMenuStyle;
    }

    public boolean isAllowSetMultiTab() {
        return allowSetMultiTab;
    }

    public void setAllowSetMultiTab(boolean allowSetMultiTab) {
        this.allowSetMultiTab = allowSetMultiTab;
    }

    public boolean isDefaultMultiTab() {
        return defaultMultiTab;
    }

    public void setDefaultMultiTab(boolean defaultMultiTab) {
        this.defaultMultiTab = defaultMultiTab;
    }

    public int getCaptchaImageTimeout() {
        return captchaImageTimeout;
    }

    public void setCaptchaImageTimeout(int captchaImageTimeout) {
        this.captchaImageTimeout = captchaImageTimeout;
    }

    public int getLoginFailTimeout() {
        return loginFailTimeout;
    }

    public void setLoginFailTimeout(int loginFailTimeout) {
        this.loginFailTimeout = loginFailTimeout;
    }
}
