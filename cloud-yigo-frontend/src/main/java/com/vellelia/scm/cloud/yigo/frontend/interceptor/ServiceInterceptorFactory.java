/*
 * Picks the interceptor for a command and runs it. Every ServiceInterceptor subtype is collected
 * once, when the class loads. process walks them in array order and takes the first whose
 * @ServiceInterceptorInfo serviceIds match cmd and whose ignoreServiceIds do not. It then
 * instantiates that class and returns its result. A blank cmd, no subtypes, or no match gives
 * null.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 拦截器工厂类
 */
public class ServiceInterceptorFactory {

	/**
	 * Scanned once during static initialization and shared by all calls; process tolerates a null
	 * or empty array.
	 */
	private static Class<ServiceInterceptor>[] serviceInterceptorClasses = ClassUtils
			.getSubTypesOf(ServiceInterceptor.class);

	/**
	 * 执行拦截操作，返回匹配的拦截器的处理结果，无匹配时返回null
	 */
	public static String process(String nodeName, String cmd, JSONObject queryJsonObj, HttpServletResponse response)
			throws CommonException {
		if (StringUtils.isNotBlank(cmd)) {
			Class<ServiceInterceptor> resultClass = null;
			if (null != serviceInterceptorClasses && serviceInterceptorClasses.length > 0) {
				for (Class<ServiceInterceptor> serviceInterceptorClass : serviceInterceptorClasses) {
					ServiceInterceptorInfo serviceInterceptorInfo = serviceInterceptorClass
							.getAnnotation(ServiceInterceptorInfo.class);
					// Subtypes without the annotation are skipped, so they never intercept.
					if (null != serviceInterceptorInfo) {
						boolean valid = false;
						String[] serviceIds = serviceInterceptorInfo.serviceIds();
						for (String lServiceId : serviceIds) {
							if (com.vellelia.scm.eapp.utils.auxiliary.StringUtils.isMatch(cmd, lServiceId)) {
								valid = true;
								break;
							}
						}
						if (valid) {
							// Ignore patterns are checked only after a serviceIds match, and any
							// single hit vetoes the class.
							String[] ignoreServiceIds = serviceInterceptorInfo.ignoreServiceIds();
							for (String ignoreServiceId : ignoreServiceIds) {
								if (com.vellelia.scm.eapp.utils.auxiliary.StringUtils.isMatch(cmd, ignoreServiceId)) {
									valid = false;
									break;
								}
							}
						}
						// First match wins, e.g. cmd "Authenticate/Login" stops at
						// LoginInterceptor; if several classes match, the scan's array order
						// decides.
						if (valid) {
							resultClass = serviceInterceptorClass;
							break;
						}
					}
				}
			}
			if (null != resultClass) {
				// Instantiated through ClassUtils on each matching call rather than kept as a
				// shared instance here.
				ServiceInterceptor serviceInterceptor = ClassUtils.instance(resultClass);
				return serviceInterceptor.process(nodeName, queryJsonObj, response);
			}
		}
		return null;
	}
}
