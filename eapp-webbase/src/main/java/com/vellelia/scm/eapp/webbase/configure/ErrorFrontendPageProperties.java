package com.vellelia.scm.eapp.webbase.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 前端错误页面的配置，默认值见 webbase.properties
 */
@ConfigurationProperties(prefix = "eapp.webbase.error-frontend-page")
public class ErrorFrontendPageProperties {

}
