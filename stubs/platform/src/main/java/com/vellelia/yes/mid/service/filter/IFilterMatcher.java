// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.service.filter;

import com.vellelia.yigo.mid.service.IServiceFilter;

import java.util.List;
import java.util.Map;

/**
 * The filters of a service id, or null (or none) when it has no filter.
 */
public interface IFilterMatcher {

	List<IServiceFilter> find(String serviceId, Map<String, Object> args) throws Throwable;
}
