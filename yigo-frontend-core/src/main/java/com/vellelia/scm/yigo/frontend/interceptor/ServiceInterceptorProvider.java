/*
 * Routes a service command to at most one interceptor class from an injected set, chosen by its
 * FrontendServiceInterceptorInfo annotation. A class qualifies when the command matches one of its
 * serviceIds and none of its ignoreServiceIds. The first qualifying class in the set's iteration
 * order is instantiated through ClassUtils and its result is returned. A null return tells the
 * caller that no interceptor applied.
 */
package com.vellelia.scm.yigo.frontend.interceptor;

import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.frontend.annotation.FrontendServiceInterceptorInfo;
import com.vellelia.scm.yigo.api.frontend.interceptor.ServiceInterceptor;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ServiceInterceptorProvider {
	private Set<Class<? extends ServiceInterceptor>> frontendServiceInterceptorClasses;

	public ServiceInterceptorProvider(Set<Class<? extends ServiceInterceptor>> frontendServiceInterceptorClasses) {
		this.frontendServiceInterceptorClasses = frontendServiceInterceptorClasses;
	}

	public ServiceProcessResponse process(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String serviceCmd, String clientID, JSONObject requestJson) throws CommonException {
		if (StringUtils.isNotBlank(serviceCmd)) {
			Class<? extends ServiceInterceptor> resultClass = null;
			if (this.frontendServiceInterceptorClasses != null) {
				// When several classes match the same command, the set's iteration order decides
				// which one is used.
				for (Class<? extends ServiceInterceptor> frontendServiceInterceptorClass : this.frontendServiceInterceptorClasses) {
					FrontendServiceInterceptorInfo frontendServiceInterceptorInfo = frontendServiceInterceptorClass.getAnnotation(FrontendServiceInterceptorInfo.class);
					boolean valid = false;
					for (String lServiceId : frontendServiceInterceptorInfo.serviceIds()) {
						if (com.gitlab.summercattle.commons.utils.auxiliary.StringUtils.isMatch(serviceCmd, lServiceId)) {
							valid = true;
							break;
						}
					}
					if (valid) {
						// Ignore patterns are tested only after a positive match, and any hit
						// cancels that match.
						for (String ignoreServiceId : frontendServiceInterceptorInfo.ignoreServiceIds()) {
							if (com.gitlab.summercattle.commons.utils.auxiliary.StringUtils.isMatch(serviceCmd, ignoreServiceId)) {
								valid = false;
								break;
							}
						}
					}

					if (valid) {
						resultClass = frontendServiceInterceptorClass;
						break;
					}
				}
			}
			if (resultClass != null) {
				ServiceInterceptor frontendServiceInterceptor = ClassUtils.instance(resultClass);
				return frontendServiceInterceptor.process(httpRequest, httpResponse, clientID, requestJson);
			}
		}
		// Null comes back for a blank command, a null class set, or no matching class.
		return null;
	}

}
