/*
 * Registers the eapp helper beans: SpringContext, a load-balanced RestTemplate named
 * eappRestTemplate with RestTemplateUtils around it, and RedisTemplateUtils on its own
 * RedisTemplate. The Redis bean is added only when Redis classes and a connection factory bean are
 * present.
 */
package com.vellelia.scm.eapp.configure;

import com.vellelia.scm.eapp.utils.redis.RedisTemplateUtils;
import com.vellelia.scm.eapp.utils.spring.RestTemplateUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.client.RestTemplate;

/**
 * eapp 工具的自动配置：注册 SpringContext、节点间调用的 RestTemplateUtils，有 Redis 连接时注册 RedisTemplateUtils。
 * Bean 名称都带 "eapp" 前缀，以免与其他库的同名 Bean 冲突；排在其他自动配置之后，
 * 以免其他库"没有 RestTemplate 时才建立"的条件被这里的 RestTemplate 挡住。
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureOrder(Ordered.LOWEST_PRECEDENCE)
@AutoConfigureAfter(name = "org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration")
public class EappAutoConfiguration {

	/**
	 * A static bean method lets Spring create this bean without first instantiating the
	 * configuration class.
	 */
	@Bean
	@ConditionalOnMissingBean
	public static SpringContext eappSpringContext() {
		return new SpringContext();
	}

	/**
	 * 节点间调用：地址为 http://{节点名}/…，有负载均衡时按服务名找到节点
	 */
	@Bean
	@LoadBalanced
	@ConditionalOnMissingBean(name = "eappRestTemplate")
	public RestTemplate eappRestTemplate() {
		// The name-based condition keeps RestTemplate beans from other libraries from suppressing
		// this one. @LoadBalanced marks it for load-balancer interceptors when Spring Cloud load
		// balancing is active.
		return new RestTemplate();
	}

	/**
	 * The qualifier ties this wrapper to eappRestTemplate even when the context holds other
	 * RestTemplate beans.
	 */
	@Bean
	@ConditionalOnMissingBean
	public RestTemplateUtils eappRestTemplateUtils(@Qualifier("eappRestTemplate") RestTemplate restTemplate) {
		return new RestTemplateUtils(restTemplate);
	}

	/**
	 * The class check skips this block when Spring Data Redis is absent. The bean check, evaluated
	 * after RedisAutoConfiguration, skips it when no connection factory exists.
	 */
	@Configuration(proxyBeanMethods = false)
	@ConditionalOnClass(RedisConnectionFactory.class)
	@ConditionalOnBean(RedisConnectionFactory.class)
	static class RedisConfiguration {

		/**
		 * 键按字符串、哈希的键和值按JDK序列化
		 */
		@Bean
		@ConditionalOnMissingBean
		public RedisTemplateUtils eappRedisTemplateUtils(RedisConnectionFactory connectionFactory) {
			RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
			redisTemplate.setConnectionFactory(connectionFactory);
			// Classes are resolved through this class's loader, so stored objects must be of types
			// visible to it.
			JdkSerializationRedisSerializer jdkSerializer = new JdkSerializationRedisSerializer(
					RedisConfiguration.class.getClassLoader());
			redisTemplate.setKeySerializer(StringRedisSerializer.UTF_8);
			redisTemplate.setValueSerializer(jdkSerializer);
			redisTemplate.setHashKeySerializer(jdkSerializer);
			redisTemplate.setHashValueSerializer(jdkSerializer);
			// Required because this template is not a container bean; RedisTemplate refuses
			// operations until initialized.
			redisTemplate.afterPropertiesSet();
			return new RedisTemplateUtils(redisTemplate);
		}
	}
}
