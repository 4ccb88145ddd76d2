/*
 * Holds settings bound from properties under the yigo.cloud prefix. It is registered through
 * @EnableConfigurationProperties on the auto-configuration class.
 */
package com.vellelia.scm.cloud.yigo.frontend.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 服务端配置
 */
@ConfigurationProperties(prefix = "yigo.cloud")
public class YigoFrontendProperties {
    /**
     * Stays false when yigo.cloud.share-database is not set, while caption and attachSuffix stay
     * null unless configured.
     */
    private boolean shareDatabase = false;
    private String caption;
    private String attachSuffix;

    public boolean isShareDatabase() {
        return shareDatabase;
    }

    public void setShareDatabase(boolean shareDatabase) {
        this.shareDatabase = shareDatabase;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAttachSuffix() {
        return attachSuffix;
    }

    public void setAttachSuffix(String attachSuffix) {
        this.attachSuffix = attachSuffix;
    }
}
