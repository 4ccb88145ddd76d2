// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service.filter;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.List;
import java.util.Map;

/**
 * Asks the installed matcher for the filters of a service id; several filters run as one.
 */
public class ServiceFilterFactory {

	private static final ServiceFilterFactory INSTANCE = new ServiceFilterFactory();

	private IFilterMatcher matcher;

	public static ServiceFilterFactory getInstance() {
		return INSTANCE;
	}

	public void setMatcher(IFilterMatcher matcher) {
		this.matcher = matcher;
	}

	public IServiceFilter create(String serviceId, Map<String, Object> args) throws Throwable {
		List<IServiceFilter> filters = matcher == null ? null : matcher.find(serviceId, args);
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		return filters.size() == 1 ? filters.get(0) : new IServiceFilter() {

			@Override
			public void preProcess(IServiceContext context, Map<String, Object> a) throws Throwable {
				for (IServiceFilter f : filters) {
					f.preProcess(context, a);
				}
			}

			@Override
			public void postProcess(IServiceContext context, Map<String, Object> a) throws Throwable {
				for (IServiceFilter f : filters) {
					f.postProcess(context, a);
				}
			}

			@Override
			public void errorProcess(IServiceContext context, Map<String, Object> a, Throwable e) throws Throwable {
				for (IServiceFilter f : filters) {
					f.errorProcess(context, a, e);
				}
			}

			@Override
			public void finalProcess(IServiceContext context, Map<String, Object> a) throws Throwable {
				for (IServiceFilter f : filters) {
					f.finalProcess(context, a);
				}
			}

			@Override
			public void checkSecurity(IServiceContext context, Map<String, Object> a) throws Throwable {
				for (IServiceFilter f : filters) {
					f.checkSecurity(context, a);
				}
			}
		};
	}
}
