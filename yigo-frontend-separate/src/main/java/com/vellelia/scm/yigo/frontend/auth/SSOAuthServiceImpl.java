/*
 * Forwards a single sign-on request to the backend over HTTP. Each call builds the auth/ssoLogin
 * address from the configured backend URL, posts the caller's client details as a form with the
 * shared secret in a header, and wraps the returned string in an SSOLoginResult. An unsuccessful
 * response is turned into an exception by ResponseUtils instead of being returned.
 */
package com.vellelia.scm.yigo.frontend.auth;

import com.vellelia.scm.yigo.api.auth.SSOLoginResult;
import com.vellelia.scm.yigo.api.auth.constants.UserUseType;
import com.vellelia.scm.yigo.api.response.YigoResponse;
import com.vellelia.scm.yigo.api.utils.ResponseUtils;
import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 单点登录的服务
 *
 */
public class SSOAuthServiceImpl implements SSOAuthService {

    /**
     * Empty by default, so a missing yigo.frontend.backend-url property is only detected when a
     * login is attempted, not at startup.
     */
    @Value("${yigo.frontend.backend-url:}")
    private String backendUrl;

    /**
     * The secret shared with the backend, sent as header ssoSecret; the backend refuses single
     * sign-on without it.
     */
    @Value("${yigo.frontend.sso-secret:}")
    private String ssoSecret;

    /**
     * Received through the constructor; the configuration passes the yigoRestTemplateUtils bean,
     * so this service shares its HTTP client with the session service.
     */
    private RestTemplateUtils restTemplateUtils;

    public SSOAuthServiceImpl(RestTemplateUtils restTemplateUtils) {
        super();
        this.restTemplateUtils = restTemplateUtils;
    }

    @Override
    public SSOLoginResult ssoLogin(String clientIP, String locale, String language, String clientID, boolean mobile, UserUseType userUseType, String user) throws CommonException {
        // The URL is checked and built on every call, so a change to backendUrl takes effect
        // without rebuilding anything; a base of x/app or x/app/ both end up as
        // x/app/auth/ssoLogin.
        String url = this.backendUrl;
        if (StringUtils.isBlank(url)) {
            throw new CommonException("后台地址为空");
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        url = url + "auth/ssoLogin";

        // The map holds Object values, so mobile is added as a Boolean while userUseType goes in
        // as its toString text; all fields are form-encoded by the post below.
        MultiValueMap<String, Object> parameters = new LinkedMultiValueMap<>();
        parameters.add("clientIP", clientIP);
        parameters.add("locale", locale);
        parameters.add("language", language);
        parameters.add("clientID", clientID);
        parameters.add("mobile", mobile);
        parameters.add("userUseType", userUseType.toString());
        parameters.add("user", user);

        YigoResponse<String> resp = this.restTemplateUtils.post(url, MediaType.APPLICATION_FORM_URLENCODED,
                Collections.singletonMap("ssoSecret", this.ssoSecret), parameters,
                new ParameterizedTypeReference<YigoResponse<String>>() {
        });
        // The data is read only after the success check, so a failed call never builds an
        // SSOLoginResult.
        if (!resp.isSuccess()) {
            throw ResponseUtils.convertResponseException(resp);
        }
        return new SSOLoginResult(resp.getData());
    }
}
