/*
 * Acts as a module plugin that installs a service matcher on the ServiceDispatcherFactory
 * singleton, so every incoming service id is checked for routing. The constructor does the
 * registration, which means a ServiceDispatchProvider bean must already exist in the Spring
 * context when the plugin is created.
 */
package com.vellelia.scm.yigo.cloud.service.register;

import com.vellelia.scm.yigo.cloud.service.dispatch.ServiceDispatchProvider;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.server.dispatcher.ServiceDispatcherFactory;
import com.gitlab.summercattle.commons.aop.context.SpringContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDispatcherRegister implements IModulePlugin {
    private static final Logger logger = LoggerFactory.getLogger(ServiceDispatcherRegister.class);
    
    public ServiceDispatcherRegister() {
        registerService();
    }

    private void registerService() {
        ServiceDispatchProvider serviceDispatchProvider = SpringContext.getBean(ServiceDispatchProvider.class);
        
        ServiceDispatcherFactory.getInstance().setServiceMatcher((serviceId, arguments) -> {
            logger.debug("跳转检测,服务名:" + serviceId);
            String nodeName = serviceDispatchProvider.dispatch(serviceId, arguments);
            // A RouteServiceDispatcher is built only for a non-blank node name that differs from
            // this application's name. For example, on the master node MasterNodeServiceDispatch
            // returns the master's own name, so null is returned and the service runs locally.
            if (StringUtils.isNotBlank(nodeName)
                    && !com.gitlab.summercattle.commons.utils.auxiliary.StringUtils.equals(SpringContext.getApplicationName(),
                    nodeName)) {
                logger.debug("实际跳转,服务名:" + serviceId + ",节点名:" + nodeName);
                return new RouteServiceDispatcher(nodeName);
            }
            
            return null;
        });
    }
}
