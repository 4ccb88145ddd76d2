/*
 * Holds the outcome of a Yigo single sign-on: client ID, user ID and name, session parameters and
 * login time. All values are set once in the constructor and only read through getters.
 */
package com.vellelia.scm.yigo.extend.utils;

/**
 * Yigo 单点登录结果.
 */
public class LoginResult {

    private String clientId;

    /**
     * Primitive long, so unlike the string fields it can never be null.
     */
    private long   userId;

    private String userName;

    private String sessionParas;

    private long   time;

    /**
     * @param clientId     客户端ID
     * @param userId       用户ID
     * @param userName     用户名
     * @param sessionParas 会话参数
     * @param time         登录时间
     */
    public LoginResult(String clientId, long userId, String userName, String sessionParas, long time) {
        this.clientId = clientId;
        this.userId = userId;
        this.userName = userName;
        this.sessionParas = sessionParas;
        this.time = time;
    }

    public String getClientId() {
        return clientId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionParas() {
        return sessionParas;
    }

    public long getTime() {
        return time;
    }

}
