/*
 * Registers a filter matcher with ServiceFilterFactory when the constructor runs, provided the
 * class scan finds any IServiceFilter implementation. For a service id, the matcher builds a new
 * instance of each class whose ServiceFilterInfo serviceId equals the id or matches it as a
 * pattern. It returns these instances as a list in scan order.
 */
package com.vellelia.scm.yigo.process.register;

import com.vellelia.scm.eapp.utils.auxiliary.StringUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.process.annotation.ServiceFilterInfo;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.service.filter.IFilterMatcher;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ServiceFilterRegister implements IModulePlugin {

	private Class<IServiceFilter>[] serviceFilterClasses;

	public ServiceFilterRegister() {
		registerServiceFilter();
	}

	private void registerServiceFilter(){
		serviceFilterClasses = ClassUtils.getSubTypesOf(IServiceFilter.class);
		if (null != serviceFilterClasses && serviceFilterClasses.length > 0) {
			ServiceFilterFactory.getInstance().setMatcher(new IFilterMatcher(){
				@Override
				public List<IServiceFilter> find(String serviceId, Map<String, Object> map) throws Throwable {

					// The list stays null until a filter matches, so a service with no matching
					// filter gets null rather than an empty list.
					List<IServiceFilter> serviceFilters = null;
					// Every annotated filter that matches is collected, so several filters can run
					// for one service.
					for(Class<IServiceFilter> serviceFilterClass: serviceFilterClasses) {
						ServiceFilterInfo serviceFilterInfo = serviceFilterClass.getAnnotation(ServiceFilterInfo.class);
						if (null != serviceFilterInfo) {
							// An exact match is tested first. The pattern check runs only when the
							// ids differ, so one class is never added twice.
							if (serviceFilterInfo.serviceId().equals(serviceId)) {
								if(null==serviceFilters){
									serviceFilters = new Vector<IServiceFilter>();
								}

								// Instances are created on each lookup; none are cached between
								// calls.
								serviceFilters.add(ClassUtils.instance(serviceFilterClass));

							}else{
								if(StringUtils.isMatch(serviceId, serviceFilterInfo.serviceId())){
									if(null==serviceFilters){
										serviceFilters = new Vector<IServiceFilter>();
									}

									serviceFilters.add(ClassUtils.instance(serviceFilterClass));
								}
							}
						}
					}

					return serviceFilters;
				}
			});
		}
	}

}
