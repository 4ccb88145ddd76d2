/*
 * Spring Boot setup for the login module: it binds AuthProperties to the yigo.auth prefix, loads
 * defaults from the bundled yigo-auth.properties, scans the packages of the service classes, and
 * supplies a fallback AuthHandler. The fallback handler is built with whatever
 * TFACaptchaSendHandler bean the context holds. That may be none.
 */
package com.vellelia.scm.yigo.auth.configure;

import com.vellelia.scm.yigo.api.auth.AuthHandler;
import com.vellelia.scm.yigo.api.auth.TFACaptchaSendHandler;
import com.vellelia.scm.yigo.auth.impl.AuthServiceImpl;
import com.vellelia.scm.yigo.auth.impl.CommonServiceImpl;
import com.vellelia.scm.yigo.auth.impl.CustomizeServiceImpl;
import com.vellelia.scm.yigo.auth.impl.DefaultAuthHandler;
import com.vellelia.scm.yigo.auth.impl.SSOAuthServiceImpl;
import com.vellelia.scm.yigo.auth.impl.SessionServiceImpl;
import com.vellelia.scm.yigo.auth.totp.TotpGenerate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(AuthProperties.class)
@PropertySource("classpath:/com/vellelia/scm/yigo/auth/configure/yigo-auth.properties")
@ComponentScan(basePackageClasses = {AuthServiceImpl.class, CommonServiceImpl.class, SessionServiceImpl.class, SSOAuthServiceImpl.class, CustomizeServiceImpl.class, TotpGenerate.class})
public class AuthAutoConfiguration {

    // The bean is optional, so the context still starts without a sender bean. In that case this
    // field stays null and the null is passed into DefaultAuthHandler.
    @Autowired(required = false)
    private TFACaptchaSendHandler tfaCaptchaSendHandler;

    @Bean
    @ConditionalOnMissingBean
    public AuthHandler authHandler() {
        return new DefaultAuthHandler(this.tfaCaptchaSendHandler);
    }
}
