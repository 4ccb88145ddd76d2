/*
 * Registers four servlet filters with explicit orders 1 to 4, so the container runs them in that
 * sequence on any request whose URL more than one of them matches. The login and main page names
 * come from configuration and are used twice: once as init parameters for LoginFilter, and once to
 * build its URL patterns.
 */
package com.vellelia.scm.yigo.frontend.configure;

import com.vellelia.scm.yigo.frontend.filter.HostFilter;
import com.vellelia.scm.yigo.frontend.filter.LoginFilter;
import com.vellelia.scm.yigo.frontend.filter.StaticUrlFilter;
import com.vellelia.scm.yigo.frontend.filter.UrlLoginFilter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Spring MVC上下文配置 <br>
 * 过滤器顺序 <br>
 * HostFilter -> UrlLoginFilter -> StaticUrlFilter -> LoginFilter
 */
@EnableConfigurationProperties(YigoWhiteListProperties.class)
public class MvcContextBean {
    /**
     * This placeholder has no default, so startup fails if yigo.frontend.loginPage is not set.
     */
    @Value("${yigo.frontend.loginPage}")
    private String loginPage;
    @Value("${yigo.frontend.mainPage}")
    private String mainPage;

    /**
     * 主机过滤器
     * 
     * @return FilterRegistrationBean
     */
    @Bean
    public FilterRegistrationBean<HostFilter> hostFilter() {
        FilterRegistrationBean<HostFilter> filter = new FilterRegistrationBean<>(new HostFilter(),
                new ServletRegistrationBean[0]);
        // Each pair of patterns covers the bare path and everything under it, for both the servlet
        // and the attach entry points.
        filter.setUrlPatterns(Arrays.asList("/servlet", "/servlet/*", "/attach", "/attach/*"));
        // Order 1 makes HostFilter run before UrlLoginFilter, which is mapped to the same four
        // patterns.
        filter.setOrder(1);
        return filter;
    }

    /**
     * URL登录过滤器
     * 
     * @return FilterRegistrationBean
     */
    @Bean
    public FilterRegistrationBean<UrlLoginFilter> urlLoginFilter() {
        FilterRegistrationBean<UrlLoginFilter> filter = new FilterRegistrationBean<>(new UrlLoginFilter(),
                new ServletRegistrationBean[0]);
        filter.setUrlPatterns(Arrays.asList("/servlet", "/servlet/*", "/attach", "/attach/*"));
        filter.setOrder(2);
        return filter;
    }

    /**
     * 静态资源访问过滤器
     * 
     * @return FilterRegistrationBean
     */
    @Bean
    public FilterRegistrationBean<StaticUrlFilter> staticUrlFilter() {
        FilterRegistrationBean<StaticUrlFilter> filter = new FilterRegistrationBean<>(new StaticUrlFilter(),
                new ServletRegistrationBean[0]);
        // Only JSP requests pass through this filter, so it never overlaps the servlet and attach
        // filters.
        filter.setUrlPatterns(Arrays.asList("*.jsp"));
        filter.setOrder(3);
        return filter;
    }

    /**
     * 登陆过滤器
     * 
     * @return FilterRegistrationBean
     */
    @Bean
    public FilterRegistrationBean<LoginFilter> loginFilter() {
        FilterRegistrationBean<LoginFilter> filter = new FilterRegistrationBean<>(new LoginFilter(),
                new ServletRegistrationBean[0]);
        Map<String, String> initParameters = new LinkedHashMap<String, String>();
        // The keys are the FrontendConstants names, so LoginFilter must read its init parameters
        // under the same keys.
        initParameters.put(FrontendConstants.LOGIN_PAGE, this.loginPage);
        initParameters.put(FrontendConstants.MAIN_PAGE, this.mainPage);
        filter.setInitParameters(initParameters);
        // With a loginPage of "login.html", the first pattern becomes "/login.html". The site root
        // and every .htm and .html request are also routed through LoginFilter.
        filter.setUrlPatterns(Arrays.asList("/" + this.loginPage, "/" + this.mainPage, "/", "*.htm", "*.html"));
        filter.setOrder(4);
        return filter;
    }

}
