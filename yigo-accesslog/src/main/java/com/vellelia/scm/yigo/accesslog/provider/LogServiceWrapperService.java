/*
 * Registers this module's extension service wrappers under the prefix Log; CompareDataService is
 * the only wrapper listed.
 */
package com.vellelia.scm.yigo.accesslog.provider;

import com.vellelia.scm.yigo.accesslog.yigoext.service.CompareDataService;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapperService;

/**
 * 操作日志服务。<br>
 * 注册具体功能实现类。
 * 
 *
 */
public class LogServiceWrapperService implements IExtServiceWrapperService {

	// 业务功能分类标记
	@Override
	public String getPrefix() {
		return "Log";
	}

	@Override
	public Class<? extends IExtServiceWrapper>[] getWrappers() {
		// A wrapper added to this array is registered under the same Log prefix.
		return new Class[] {
				CompareDataService.class
		};
	}

}
