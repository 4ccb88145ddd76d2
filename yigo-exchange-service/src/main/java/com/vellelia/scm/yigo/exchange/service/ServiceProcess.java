package com.vellelia.scm.yigo.exchange.service;

import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;

/**
 * Contract for handling a service request of a client session, with a JSON body that is either the
 * platform's own request form or plain parameters.
 */
public interface ServiceProcess {

	/**
	 * 服务处理
	 * 
	 * @param clientID
	 *            客户端ID
	 * @param nativeYigoData
	 *            是否为平台原生请求数据
	 * @param requestJsonStr
	 *            json字符串
	 * @return 请求响应对象
	 */
	public ServiceProcessResponse process(String clientID, boolean nativeYigoData, String requestJsonStr) throws CommonException;

	/**
	 * 获取表单服务提供信息
	 * 
	 * @param locale
	 *            区域
	 * @param language
	 *            语言
	 * @param clientID
	 *            客户端ID
	 * @param entryInfoJsonStr
	 *            入口信息json字符串
	 * @return 请求响应对象
	 */
	public ServiceProcessResponse getFormEntryInfo(String locale, String language, String clientID, String entryInfoJsonStr)
			throws CommonException;
}
