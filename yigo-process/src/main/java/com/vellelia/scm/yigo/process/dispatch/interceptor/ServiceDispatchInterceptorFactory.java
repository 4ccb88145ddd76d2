/*
 * Finds the interceptor that decides which node should serve a service id, and runs it. The
 * candidate classes are found once, when this class loads, by scanning for
 * ServiceDispatchInterceptor subtypes. Each call walks those classes, reads the serviceIds
 * patterns from their ServiceDispatchInterceptorInfo annotation, and stops at the first pattern
 * that matches the id.
 */
package com.vellelia.scm.yigo.process.dispatch.interceptor;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDispatchInterceptorFactory {

    private static final Logger logger = LoggerFactory.getLogger(ServiceDispatchInterceptorFactory.class);

    private static Class<ServiceDispatchInterceptor>[] serviceDispatchInterceptorClasses;

    static {
        serviceDispatchInterceptorClasses = ClassUtils.getSubTypesOf(ServiceDispatchInterceptor.class);
    }

    public static String process(String serviceId, Map<String, Object> arguments) throws CommonException {
        if (StringUtils.isNotBlank(serviceId)) {
            logger.debug("serviceId:" + serviceId);

            Class<ServiceDispatchInterceptor> resultClass = null;
            if (null != serviceDispatchInterceptorClasses && serviceDispatchInterceptorClasses.length > 0) {
                // Classes without the annotation are skipped. Scan order follows the array from
                // the class scan, so when several interceptors match, the first one listed wins.
                for (Class<ServiceDispatchInterceptor> serviceDispatchInterceptorClass : serviceDispatchInterceptorClasses) {
                    ServiceDispatchInterceptorInfo serviceDispatchInterceptorInfo = serviceDispatchInterceptorClass.getAnnotation(ServiceDispatchInterceptorInfo.class);
                    if (null != serviceDispatchInterceptorInfo) {
                        String[] serviceIds = serviceDispatchInterceptorInfo.serviceIds();
                        for (String lServiceId : serviceIds) {
                            if (com.vellelia.scm.eapp.utils.auxiliary.StringUtils.isMatch(serviceId, lServiceId)) {
                                resultClass = serviceDispatchInterceptorClass;
                                break;
                            }
                        }

                        if (null != resultClass) {
                            break;
                        }
                    }
                }
            }


            if (null != resultClass) {
                // A fresh interceptor instance is created on every call. The node name it returns
                // is handed back unchanged.
                ServiceDispatchInterceptor serviceDispatchInterceptor = ClassUtils.instance(resultClass);
                return serviceDispatchInterceptor.process(arguments);
            }

        }
        // Null is returned for a blank id, an empty scan, or an id that matches no pattern.
        return null;
    }
}
