package com.vellelia.scm.yigo.extend.auth;

import com.vellelia.yigo.mid.auth.Login;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.LoginInfo;

/**
 * 单点登录处理类.
 */
public class LoginExtend extends Login {

    /**
     * When false, the password check is skipped entirely and login relies only on the user code.
     */
    private boolean checkPassword;
    
    /**
     * @param loginInfo     登录信息
     * @param checkPassword 是否检测密码合法性
     */
    public LoginExtend(LoginInfo loginInfo, boolean checkPassword) {
        super(loginInfo);
        // Fixed at construction, so one instance either always or never checks the password.
        this.checkPassword = checkPassword;
    }

    /**
     * Only this hook is overridden, and the inherited login flow decides when it runs.
     */
    @Override
    protected void passwordCheck(DefaultContext ctx) throws Throwable {
        // Only the password step is bypassed; every other step of the inherited login still runs.
        if (checkPassword) {
            super.passwordCheck(ctx);
        }
    }

}
