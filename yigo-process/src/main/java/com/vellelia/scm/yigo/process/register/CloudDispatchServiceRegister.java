/*
 * Plugs a service matcher into the dispatcher factory singleton as soon as this plugin is
 * constructed. For each service id, the matcher asks ServiceDispatchInterceptorFactory for a
 * target node. It returns a SpringCloudServiceDispatcher bound to that node only when the node is
 * named and is not this application.
 */
package com.vellelia.scm.yigo.process.register;

import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.process.dispatch.SpringCloudServiceDispatcher;
import com.vellelia.scm.yigo.process.dispatch.interceptor.ServiceDispatchInterceptorFactory;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.server.dispatcher.ServiceDispatcherFactory;
import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;
import com.vellelia.yigo.mid.server.dispatcher.IServiceMatcher;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudDispatchServiceRegister implements IModulePlugin {

	private static final Logger logger = LoggerFactory.getLogger(CloudDispatchServiceRegister.class);


	public CloudDispatchServiceRegister() {
		registerService();
	}

	private void registerService() {
		ServiceDispatcherFactory.getInstance().setServiceMatcher(new IServiceMatcher() {
			@Override
			public IServiceDispatcher find(String serviceId, Map<String, Object> args) throws Throwable {
				logger.debug("-----forward------,serviceId:" + serviceId);
				String nodeName = ServiceDispatchInterceptorFactory.process(serviceId, args);
				// Comparing with the current application name keeps a call aimed at this node from
				// being forwarded to itself.
				if (StringUtils.isNotBlank(nodeName) && !com.vellelia.scm.eapp.utils.auxiliary.StringUtils.equals(SpringContext.getApplicationName(), nodeName)) {
					return new SpringCloudServiceDispatcher(nodeName);
				}
				return null;
			}
		});
	}
}
