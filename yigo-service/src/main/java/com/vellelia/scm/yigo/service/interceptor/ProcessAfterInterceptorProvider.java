/*
 * Selects and runs at most one after-processing interceptor for a service command. The
 * constructor's set of interceptor classes is scanned in the set's iteration order. Each class's
 * ServiceProcessAfterInterceptorInfo lists service id patterns, and the first class with a pattern
 * matching the command is instantiated afresh and given the arguments and result data. A blank
 * command, a null set or no match does nothing.
 */
package com.vellelia.scm.yigo.service.interceptor;

import com.vellelia.scm.yigo.api.service.annotation.ServiceProcessAfterInterceptorInfo;
import com.vellelia.scm.yigo.api.service.interceptor.ServiceProcessAfterInterceptor;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessAfterInterceptorProvider
{
	private static final Logger logger = LoggerFactory.getLogger(ProcessAfterInterceptorProvider.class);

	private Set<Class<? extends ServiceProcessAfterInterceptor>> serviceProcessAfterInterceptorClasses;

	public ProcessAfterInterceptorProvider(Set<Class<? extends ServiceProcessAfterInterceptor>> serviceProcessAfterInterceptorClasses)
	{
		this.serviceProcessAfterInterceptorClasses = serviceProcessAfterInterceptorClasses;
	}

	public void process(String serviceCmd, StringHashMap<Object> arguments, Object data) throws CommonException
	{
		if (StringUtils.isNotBlank(serviceCmd))
		{
			logger.debug("serviceCmd:" + serviceCmd);
			Class<? extends ServiceProcessAfterInterceptor> resultClass = null;
			if (serviceProcessAfterInterceptorClasses != null)
			{
				for (Class<? extends ServiceProcessAfterInterceptor> serviceProcessAfterInterceptorClass : serviceProcessAfterInterceptorClasses)
				{
					// Every class in the set must carry this annotation, because getAnnotation
					// returns null for a class without it.
					ServiceProcessAfterInterceptorInfo serviceProcessAfterInterceptorInfo = serviceProcessAfterInterceptorClass.getAnnotation(ServiceProcessAfterInterceptorInfo.class);
					String[] serviceIds = serviceProcessAfterInterceptorInfo.serviceIds();
					for (String lServiceId : serviceIds)
					{
						if (com.gitlab.summercattle.commons.utils.auxiliary.StringUtils.isMatch(serviceCmd, lServiceId))
						{
							resultClass = serviceProcessAfterInterceptorClass;
							break;
						}
					}
					// This break also stops the outer scan, so a later class matching the same
					// command is never used.
					if (resultClass != null)
					{
						break;
					}
				}
			}
			if (resultClass != null)
			{
				// 实例化
				ServiceProcessAfterInterceptor serviceProcessAfterInterceptor = ClassUtils.instance(resultClass);
				try
				{
					serviceProcessAfterInterceptor.process(arguments, data);
				}
				catch (Throwable e)
				{
					// Any throwable from the interceptor, checked or not, is rethrown through
					// ExceptionWrapUtils.wrap, so callers see it under the method's declared
					// exception.
					throw ExceptionWrapUtils.wrap(e);
				}
			}
		}
	}
}
