package com.vellelia.scm.eapp.cloud.discovery.configure;

import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Configuration;

/**
 * 启用服务注册发现的配置
 */
@EnableDiscoveryClient
@Configuration(proxyBeanMethods = false)
public class DiscoveryAutoConfiguration {
}
