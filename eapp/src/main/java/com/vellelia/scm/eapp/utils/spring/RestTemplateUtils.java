/*
 * Sends POST requests through an injected RestTemplate and returns only the response body.
 * Failures are converted into the project's exceptions, sorted by cause: an HTTP error status, an
 * unreachable host, a load balancer with no instance, or any other client error. The request
 * entity combines the optional body, content type and extra headers.
 */
package com.vellelia.scm.eapp.utils.spring;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonResponseException;
import com.vellelia.scm.eapp.exception.ExceptionConstants;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 调用封装。
 * <ul>
 * <li>节点无法访问（连接被拒绝、主机未知、超时等I/O错误，或负载均衡找不到该节点的实例）时，
 * 抛出错误码为 {@link ExceptionConstants#SERVICE_UNAVAILABLE} 的 CommonException；</li>
 * <li>对方返回错误的HTTP状态时，抛出错误码为HTTP状态码、带响应内容的 CommonResponseException；</li>
 * <li>其他调用失败（如响应无法转换）抛出普通 CommonException。</li>
 * </ul>
 * 
 */
public class RestTemplateUtils {

	private final RestTemplate restTemplate;

	public RestTemplateUtils(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * 发送POST请求，按给定类型返回响应体
	 * @param url 请求地址
	 * @param mediaType 请求体类型，可为null
	 * @param headers 附加请求头，可为null
	 * @param body 请求体，可为null；表单请求时为MultiValueMap
	 * @param clazz 响应体类型
	 * @return 响应体，响应无内容时为null
	 * @throws CommonException
	 */
	public <T> T post(String url, MediaType mediaType, Map<String, String> headers, Object body, Class<T> clazz)
			throws CommonException {
		HttpHeaders httpHeaders = new HttpHeaders();
		// With no media type, the content type is left for RestTemplate's message converter to
		// choose from the body.
		if (mediaType != null) {
			httpHeaders.setContentType(mediaType);
		}
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// Headers are appended, not replaced. A Content-Type given here as well as
				// mediaType ends up with both values.
				httpHeaders.add(entry.getKey(), entry.getValue());
			}
		}
		try {
			return restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, httpHeaders), clazz).getBody();
		} catch (HttpStatusCodeException e) {
			// The raw status code is used, so non-standard codes are kept as they are. The
			// response body is carried as a string for callers to inspect.
			CommonResponseException ce = new CommonResponseException(e.getRawStatusCode(),
					"调用地址'" + url + "'失败:" + e.getMessage(), e.getResponseBodyAsString());
			ce.initCause(e);
			throw ce;
		} catch (ResourceAccessException e) {
			throw unavailable(url, e);
		} catch (RestClientException e) {
			throw new CommonException("调用地址'" + url + "'失败:" + e.getMessage(), e);
		} catch (IllegalStateException e) {
			// 负载均衡找不到服务实例时（节点未启动或已下线）抛出 IllegalStateException("No instances available for ...")
			if (e.getMessage() != null && e.getMessage().startsWith("No instances available")) {
				throw unavailable(url, e);
			}
			// Any other IllegalStateException is not a client failure and propagates unchanged.
			throw e;
		}
	}

	/**
	 * Builds the SERVICE_UNAVAILABLE error that both the I/O-failure path and the no-instance path
	 * throw. The original exception is attached as its cause.
	 */
	private static CommonException unavailable(String url, Exception cause) {
		CommonException e = new CommonException(ExceptionConstants.SERVICE_UNAVAILABLE,
				"地址'" + url + "'无法访问:" + cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
