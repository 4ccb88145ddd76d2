/*
 * Finds the first DataInterceptor subtype whose @DataInterceptorInfo serviceIds match a service
 * command, creates a fresh instance and returns what its process call yields. Subtypes are scanned
 * once, when the class is initialised. A blank command or no match returns null.
 */
package com.vellelia.scm.yigo.process.data;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.yigo.common.struct.StringHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className DataInterceptorFactory
 * @description 数据拦截器工厂
 */
public class DataInterceptorFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(DataInterceptorFactory.class);
	
	@SuppressWarnings("unchecked")
	private static Class<DataInterceptor>[] dataInterceptorClasses = ClassUtils
			.getSubTypesOf(DataInterceptor.class);
	
	public static Object process(String serviceCmd, StringHashMap<Object> arguments, Object data) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
		
		if(StringUtils.isNotBlank(serviceCmd)) {
			
			logger.debug("serviceCmd:"+serviceCmd);
			
			Class<DataInterceptor> resultClass = null;
			
			if (null != dataInterceptorClasses && dataInterceptorClasses.length > 0) {
				
				
				
				// Classes without the annotation are skipped; the search order follows the array
				// returned by the scan.
				for (Class<DataInterceptor> dataInterceptorClass : dataInterceptorClasses) {
					DataInterceptorInfo dataInterceptorInfo = dataInterceptorClass
							.getAnnotation(DataInterceptorInfo.class);
					
					if (null != dataInterceptorInfo) {
						String[] serviceIds = dataInterceptorInfo.serviceIds();
						
						for(String lServiceId : serviceIds) {
							// The first matching pattern ends both loops, so later classes that
							// also match are ignored.
							if (com.vellelia.scm.eapp.utils.auxiliary.StringUtils.isMatch(serviceCmd, lServiceId)) {
								resultClass = dataInterceptorClass;
								break;
							}
						}
						
						if(null != resultClass) {
							break;
						}
					}
				}
			}

			if (null != resultClass) {
				// Each call creates a new instance, so an interceptor keeps no state between calls
				// through this factory.
				DataInterceptor dataInterceptor = ClassUtils.instance(resultClass);
				return dataInterceptor.process(arguments, data);
			}
		}
		
		
		// Callers cannot tell a missing match from an interceptor that itself returned null.
		return null;
	}
	
	
}
