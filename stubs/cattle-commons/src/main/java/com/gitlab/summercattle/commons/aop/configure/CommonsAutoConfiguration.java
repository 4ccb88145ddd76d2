package com.gitlab.summercattle.commons.aop.configure;

import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.utils.spring.RestTemplateUtils;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 注册 SpringContext 与默认的 RestTemplateUtils（stand-in：外部库 summercattle commons 的替代实现）
 */
@Configuration(proxyBeanMethods = false)
public class CommonsAutoConfiguration {

	@Bean
	public static SpringContext springContext() {
		return new SpringContext();
	}

	@Bean
	@ConditionalOnMissingBean
	public RestTemplateUtils restTemplateUtils() {
		return new RestTemplateUtils(new RestTemplate());
	}
}
