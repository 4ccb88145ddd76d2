/*
 * Holds the yigo.cloud settings: the master node name, which runs service calls that cannot be
 * routed elsewhere, and the tenant name. Both are plain fields with getters and setters.
 */
package com.vellelia.scm.yigo.cloud.service.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yigo.cloud")
public class CloudServiceProperties {
    private String masterNodeName; // 主节点名,服务间调用一些不能路由的在该节点执行

    private String tenant; // 租户名称

    public String getMasterNodeName() {
        return masterNodeName;
    }

    public void setMasterNodeName(String masterNodeName) {
        this.masterNodeName = masterNodeName;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }
}
