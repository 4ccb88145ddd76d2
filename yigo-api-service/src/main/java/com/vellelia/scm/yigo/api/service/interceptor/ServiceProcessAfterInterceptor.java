package com.vellelia.scm.yigo.api.service.interceptor;

import com.vellelia.yigo.common.struct.StringHashMap;

public interface ServiceProcessAfterInterceptor {
	/**
	 * 方法后处理， 要注意的是， 处理的异常抛出后会影响流程
	 * @param paramsMap  请求的参数
	 * @param respond 请求返回的JSON对象
	 * @throws Throwable 异常
	 */
	void process(StringHashMap<Object> paramsMap,Object respond) throws Throwable;
}
