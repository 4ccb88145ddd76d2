package com.vellelia.scm.yigo.exchange.auth;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.gitlab.summercattle.commons.exception.CommonException;

public interface SSOAuthService {

    /**
     * Implementations may report failure by throwing CommonException; workDate is passed as an
     * unparsed string.
     */
    SSOLoginResult ssoLogin(String exchangeCode, String ip, String userName, String password, boolean multiLogin, UserUseType useType, String workDate) throws CommonException;
}
