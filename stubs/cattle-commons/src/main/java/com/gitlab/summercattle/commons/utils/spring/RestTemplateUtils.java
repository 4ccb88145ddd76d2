package com.gitlab.summercattle.commons.utils.spring;

import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonResponseException;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate 调用封装（stand-in：外部库 summercattle commons 的替代实现）。
 * 对方返回错误状态时抛出带响应内容的 CommonResponseException，其他调用失败抛出 CommonException。
 */
public class RestTemplateUtils {

	private final RestTemplate restTemplate;

	public RestTemplateUtils(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public <T> T post(String url, MediaType mediaType, Map<String, String> headers, Object body, Class<T> clazz)
			throws CommonException {
		return exchange(url, HttpMethod.POST, mediaType, headers, body, ParameterizedTypeReference.forType(clazz));
	}

	public <T> T post(String url, MediaType mediaType, Map<String, String> headers, Object body,
			ParameterizedTypeReference<T> type) throws CommonException {
		return exchange(url, HttpMethod.POST, mediaType, headers, body, type);
	}

	public <T> T get(String url, MediaType mediaType, Map<String, String> headers, Class<T> clazz)
			throws CommonException {
		return exchange(url, HttpMethod.GET, mediaType, headers, null, ParameterizedTypeReference.forType(clazz));
	}

	private <T> T exchange(String url, HttpMethod method, MediaType mediaType, Map<String, String> headers,
			Object body, ParameterizedTypeReference<T> type) throws CommonException {
		HttpHeaders httpHeaders = new HttpHeaders();
		if (mediaType != null) {
			httpHeaders.setContentType(mediaType);
		}
		if (headers != null) {
			headers.forEach(httpHeaders::add);
		}
		try {
			return restTemplate.exchange(url, method, new HttpEntity<>(body, httpHeaders), type).getBody();
		} catch (HttpStatusCodeException e) {
			throw new CommonResponseException(e.getRawStatusCode(), e.getMessage(), e.getResponseBodyAsString());
		} catch (RestClientException e) {
			throw new CommonException("调用地址'" + url + "'失败:" + e.getMessage(), e);
		}
	}
}
