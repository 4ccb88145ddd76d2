/*
 * Decides which node should run a given service id. dispatch goes through the ServiceDispatch
 * classes given at construction and picks the first class whose ServiceDispatchInfo lists a
 * pattern that matches the id. It then creates that class through ClassUtils and returns the node
 * name the instance gives for the call arguments; null means the call runs locally. When several
 * classes match, the iteration order of the set decides which one wins.
 */
package com.vellelia.scm.yigo.cloud.service.dispatch;

import com.vellelia.scm.yigo.cloud.api.service.annotation.ServiceDispatchInfo;
import com.vellelia.scm.yigo.cloud.api.service.dispatch.ServiceDispatch;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDispatchProvider {
    private static final Logger logger = LoggerFactory.getLogger(ServiceDispatchProvider.class);
    
    /**
     * This set may be null, in which case no class is searched and dispatch returns null.
     */
    private Set<Class<? extends ServiceDispatch>> serviceDispatchClasses;
    
    public ServiceDispatchProvider(Set<Class<? extends ServiceDispatch>> serviceDispatchClasses) {
        this.serviceDispatchClasses = serviceDispatchClasses;
    }

    public String dispatch(String serviceId, Map<String, Object> arguments) throws CommonException {
        // 这里返回应该跳转的节点名称,返回null为不需要跳转
        if (StringUtils.isNotBlank(serviceId)) {
            logger.debug("serviceId:" + serviceId);
            
            Class<? extends ServiceDispatch> resultClass = null;
            if (this.serviceDispatchClasses != null) {
                for (Class<? extends ServiceDispatch> serviceDispatchClass : this.serviceDispatchClasses) {
                    ServiceDispatchInfo serviceDispatchInfo = serviceDispatchClass.getAnnotation(ServiceDispatchInfo.class);
                    if (serviceDispatchInfo != null) {
                        String[] serviceIds = serviceDispatchInfo.serviceIds();
                        for (String lServiceId : serviceIds) {
                            if (com.gitlab.summercattle.commons.utils.auxiliary.StringUtils.isMatch(serviceId,
                                    lServiceId)) {
                                resultClass = serviceDispatchClass;
                                break;
                            }
                        }
                        if (resultClass != null) {
                            break;
                        }
                    }
                }
            }
            
            if (resultClass != null) {
                // The matched class's own dispatch picks the node from the arguments, and its
                // result, null included, is returned unchanged.
                ServiceDispatch serviceDispatch = ClassUtils.instance(resultClass);
                return serviceDispatch.dispatch(arguments);
            }
        }
        
        // A blank serviceId, or an id that matches no pattern, ends here, so the call is not
        // routed.
        return null;
    }
}
