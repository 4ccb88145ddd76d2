/*
 * Carries the settings Spring Boot binds under the yigo.comm prefix; it becomes a bean through
 * YigoCliAutoConfiguration's @EnableConfigurationProperties, and the binder fills each field
 * through its setter.
 */
package com.vellelia.scm.cloud.yigo.comm.cli.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Relaxed binding maps keys such as yigo.comm.route-prefix onto routePrefix; an absent key leaves
 * its field null.
 */
@ConfigurationProperties(prefix = "yigo.comm")
public class YigoCliProperties {
    private String gateway;
    /* 服务路由前缀 */
    private String routePrefix;
    private String protocol;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getRoutePrefix() {
        return routePrefix;
    }

    public void setRoutePrefix(String routePrefix) {
        this.routePrefix = routePrefix;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
