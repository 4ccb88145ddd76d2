package com.vellelia.scm.yigo.process.data;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.yigo.common.struct.StringHashMap;

/**
 * 数据拦截器接口
 */
public interface DataInterceptor {
	
	/**
	 * 处理方法
	 * 对data对象进行进一步的自定义处理
	 * @param arguments
	 * @param data
	 * @return
	 * @throws CommonException
	 */
	public Object process(StringHashMap<Object> arguments, Object data) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException;
	
}
