/*
 * Holds the user-use type and user string that an SSO login handler returns; both are set only in
 * the constructor and never checked for null.
 */
package com.vellelia.scm.yigo.api.auth.sso;

import com.vellelia.scm.yigo.api.auth.constants.UserUseType;

public class SSOLoginInfo {

    private UserUseType userUseType;

    private String user;

    public SSOLoginInfo(UserUseType userUseType, String user) {
        this.userUseType = userUseType;
        this.user = user;
    }

    public UserUseType getUserUseType() {
        return userUseType;
    }

    public String getUser() {
        return user;
    }
}
