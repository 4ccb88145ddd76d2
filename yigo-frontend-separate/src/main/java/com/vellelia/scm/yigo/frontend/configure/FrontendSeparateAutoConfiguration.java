/*
 * Spring configuration that connects the frontend to its backend. It loads the bundled properties
 * file and scans the controller package. It also defines a RestTemplate, a RestTemplateUtils that
 * wraps it, and the session and single sign-on services. The beans form one chain, RestTemplate to
 * RestTemplateUtils to both services, each link resolved by qualifier name, so both services share
 * one HTTP client and its timeout.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.exchange.auth.SSOAuthService;
import com.vellelia.scm.yigo.exchange.auth.SessionService;
import com.vellelia.scm.yigo.frontend.auth.SSOAuthServiceImpl;
import com.vellelia.scm.yigo.frontend.auth.SessionServiceImpl;
import com.vellelia.scm.yigo.frontend.controller.FrontendSimpleController;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * 加载配置文件的配置类
 *
 */
@PropertySource("classpath:/com/vellelia/scm/yigo/frontend/configure/yigo-frontend-separate.properties")
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackageClasses = FrontendSimpleController.class)
public class FrontendSeparateAutoConfiguration {

	/**
	 * These names serve both as bean names and as qualifiers, so renaming one side without the
	 * other breaks injection.
	 */
	public static final String REST_TEMPLATE_NAME = "yigoRestTemplate";
    public static final String REST_TEMPLATE_UTILS_NAME = "yigoRestTemplateUtils";
	
    /**
     * A missing property yields 30; the value is handed unchanged to HttpUtils.getRestTemplate,
     * which decides its unit.
     */
    @Value("${yigo.frontend.restTemplateTimeout:30}")
    private long restTemplateTimeout;

    @Bean(REST_TEMPLATE_UTILS_NAME)
    public RestTemplateUtils restTemplateUtils(@Qualifier(REST_TEMPLATE_NAME) RestTemplate restTemplate) {
        return new RestTemplateUtils(restTemplate);
    }

    /**
     * Skipped when a RestTemplate bean already exists; that bean must then be named
     * yigoRestTemplate, or the qualified lookup in restTemplateUtils above finds no match.
     */
    @Bean(REST_TEMPLATE_NAME)
    @ConditionalOnMissingBean
    public RestTemplate restTemplate() {
        // A timeout explicitly configured as 0 is treated like an absent one and becomes 30, so the
        // client never goes without a timeout.
        if (this.restTemplateTimeout == 0L) {
            // Writing back to the field means any later read of restTemplateTimeout also sees 30.
            this.restTemplateTimeout = 30L;
        }
        return HttpUtils.getRestTemplate(this.restTemplateTimeout);
    }

    /**
     * The bean name comes from the method name, sessionVaildService.
     */
    @Bean
    public SessionService sessionVaildService(@Qualifier(REST_TEMPLATE_UTILS_NAME) RestTemplateUtils restTemplateUtils) {
        return new SessionServiceImpl(restTemplateUtils);
    }

    /**
     * The bean name comes from the method name, so it is registered as SSOAuthService.
     */
    @Bean
    public SSOAuthService SSOAuthService(@Qualifier(REST_TEMPLATE_UTILS_NAME) RestTemplateUtils restTemplateUtils) {
        return new SSOAuthServiceImpl(restTemplateUtils);
    }
}
