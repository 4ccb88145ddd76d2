package com.vellelia.scm.yigo.frontend.filter;

import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.frontend.configure.YigoWhiteListProperties;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全认证过滤器:主机过滤<br>
 * 只放行白名单中的Host<br>
 * 
 */
public class HostFilter implements Filter {

    private final static Logger logger = LoggerFactory.getLogger(HostFilter.class);

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The bean is looked up on every request, so white list changes held by that bean take
        // effect without re-registering the filter.
        YigoWhiteListProperties commProperties = SpringContext.getBean(YigoWhiteListProperties.class);
        String host = httpRequest.getHeader("Host");
        logger.debug("请求host: " + host);
        List<String> whiteList = commProperties.getHosts();
        // The Host header is compared by exact string, port included; a missing list or missing
        // header blocks the request with 403 and no body.
        if (null == whiteList || !whiteList.contains(host)) {
            httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        chain.doFilter(httpRequest, httpResponse);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void destroy() {

    }
}
