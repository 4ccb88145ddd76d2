/*
 * Collects platform formula clusters from every IFunctionProviderService subtype that ClassUtils
 * finds. Each subtype is instantiated, and its provider's clusters are appended to one flat array.
 * Services whose provider is null add nothing and are not logged.
 */
package com.vellelia.scm.yigo.extend.function;

import com.vellelia.scm.yigo.api.service.function.IFunctionProviderService;
import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoLoaderMidFunctionProvider implements IFunctionProvider {

	private static final Logger logger = LoggerFactory.getLogger(AutoLoaderMidFunctionProvider.class);
	
	@Override
	public IFunImplCluster[] getClusters() {
		List<IFunImplCluster> result = new ArrayList<IFunImplCluster>();
		// The set is scanned freshly on each getClusters call, so the class scan runs each time
		// the platform asks for clusters.
		Set<Class<? extends IFunctionProviderService>> functionProviderServiceClasses = ClassUtils
				.getSubTypesOf(IFunctionProviderService.class);
		functionProviderServiceClasses.stream().forEach(item -> {
			try {
				IFunctionProviderService functionProviderService = ClassUtils.instance(item);
				IFunctionProvider functionProvider = functionProviderService.getFunctionProvider();
				if (functionProvider != null) {
					IFunImplCluster[] clusters = functionProvider.getClusters();
					// A provider that returns null clusters is still logged as registered but adds
					// nothing.
					if (clusters != null) {
						for (int i = 0; i < clusters.length; i ++) {
							result.add(clusters[i]);
						}
					}
					logger.info("动态注册中间层公式,类:" + item.getName());
				}
			} catch (Throwable e) {
				// One failing service aborts the whole collection, and the cause is rethrown
				// unchecked from inside the lambda.
				throw ExceptionWrapUtils.wrapRuntime(e);
			}
		});
		// The cluster order follows the iteration order of the scanned set.
		return result.toArray(new IFunImplCluster[0]);
	}

}
