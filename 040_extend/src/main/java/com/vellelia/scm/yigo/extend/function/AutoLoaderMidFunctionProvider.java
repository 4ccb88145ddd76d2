package com.vellelia.scm.yigo.extend.function;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Formula provider that merges the clusters of every IFunctionProviderService implementation found
 * on the classpath.
 */
public class AutoLoaderMidFunctionProvider implements IFunctionProvider {

    private static final Logger logger = LoggerFactory.getLogger(AutoLoaderMidFunctionProvider.class);

    public AutoLoaderMidFunctionProvider() {

    }

    @Override
    public IFunImplCluster[] getClusters() {
        // Clusters are collected on each call, so services are scanned and instantiated every time
        // getClusters runs.
        List<IFunImplCluster> result = new ArrayList<IFunImplCluster>();

        Class<IFunctionProviderService>[] functionProviderServiceClasses = ClassUtils
                .getSubTypesOf(IFunctionProviderService.class);

        for (Class<IFunctionProviderService> functionProviderServiceClass : functionProviderServiceClasses) {
            IFunctionProviderService functionProviderService;
            try {
                // getClusters cannot declare checked exceptions, so instantiation failure is
                // rethrown unchecked and stops the whole collection.
                functionProviderService = (IFunctionProviderService) ClassUtils.instance(functionProviderServiceClass);
            } catch (CommonException e) {
                throw CommonRuntimeException.wrap(e);
            }

            IFunctionProvider functionProvider = functionProviderService.getFunctionProvider();

            // A service may return no provider; it is skipped and not logged.
            if (null != functionProvider) {
                IFunImplCluster[] clusters = functionProvider.getClusters();

                // A null cluster array adds nothing but the service is still logged as registered.
                if (null != clusters) {
                    for (int i = 0; i < clusters.length; i++) {
                        result.add(clusters[i]);
                    }
                }

                logger.info("动态注册中间层公式,类:" + functionProviderServiceClass.getName());
            }

        }

        // Returns an empty array, not null, when nothing is found.
        return result.toArray(new IFunImplCluster[] {});
    }
}
