package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Contract for handling a service request addressed by path, with a JSON body that may carry one
 * item or a batch.
 */
public interface ServiceProcess {

	/**
	 * 服务处理
	 * 
	 * @param path
	 *            路径
	 * @param betch
	 *            是否批量处理
	 * @param jsonString
	 *            json字符串
	 * @return 请求响应对象
	 */
	public ServiceProcessResponse process(String path, boolean betch, String jsonString) throws CommonException;

	/**
	 * 获取表单服务提供信息
	 * 
	 * @param tenantKey
	 *            租户
	 * @param exchangeKey
	 *            对接应用
	 * @param formKey
	 *            表单key
	 * @param cmd
	 *            动作
	 * @return 请求响应对象
	 */
	public ServiceProcessResponse getFormEntryInfo(String tenantKey, String exchangeKey, String formKey, String cmd)
			throws CommonException;
}
