/*
 * Registers, once when this module plugin is constructed, a matcher that returns every service
 * filter whose ServiceFilterInfo serviceId equals or pattern-matches a given service id. Candidate
 * classes are the annotated IServiceFilter subtypes from ClassUtils.getSubTypesOf, scanned once
 * and captured by the matcher lambda. Unlike the command register, it does not stop at the first
 * match.
 */
package com.vellelia.scm.yigo.service.register;

import com.vellelia.scm.yigo.api.service.annotation.ServiceFilterInfo;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.StringUtils;

import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class ServiceFilterRegister implements IModulePlugin {

    public ServiceFilterRegister() {
        registerServiceFilter();
    }

    private void registerServiceFilter() {
        Set<Class<? extends IServiceFilter>> serviceFilterClasses = ClassUtils.getSubTypesOf(IServiceFilter.class).stream().filter(filterClass -> {
            ServiceFilterInfo serviceFilterInfo = filterClass.getAnnotation(ServiceFilterInfo.class);
            return serviceFilterInfo != null;
        }).collect(Collectors.toSet());
        ServiceFilterFactory.getInstance().setMatcher((serviceId, args) -> {
            // New filter instances are built on every call. The candidate set comes from
            // Collectors.toSet, so the order of the returned filters is unspecified.
            List<IServiceFilter> serviceFilters = new Vector<IServiceFilter>();
            for (Class<? extends IServiceFilter> serviceFilterClass : serviceFilterClasses) {
                ServiceFilterInfo serviceFilterInfo = serviceFilterClass.getAnnotation(ServiceFilterInfo.class);
                // 完全匹配
                if (serviceFilterInfo.serviceId().equals(serviceId)) {
                    serviceFilters.add(ClassUtils.instance(serviceFilterClass));
                    // Every matching class is collected; an exact match is not checked again as
                    // a wildcard.
                    continue;
                }

                // 通配符的形式
                if (StringUtils.isMatch(serviceId, serviceFilterInfo.serviceId())) {
                    serviceFilters.add(ClassUtils.instance(serviceFilterClass));
                }
            }
            // An empty result is reported as null rather than as an empty list.
            return serviceFilters.size() > 0 ? serviceFilters : null;
        });
    }

}
