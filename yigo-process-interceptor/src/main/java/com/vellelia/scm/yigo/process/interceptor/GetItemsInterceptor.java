/*
 * Resolves the app key for a dictionary item request by prefixing the "itemKey" argument with
 * "DataObject_" and passing the result to NodeMatchUtils.getAppKey.
 */
package com.vellelia.scm.yigo.process.interceptor;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.yigo.comm.NodeMatchUtils;
import com.vellelia.scm.yigo.process.dispatch.interceptor.ServiceDispatchInterceptor;
import com.vellelia.scm.yigo.process.dispatch.interceptor.ServiceDispatchInterceptorInfo;

import java.util.Map;

@ServiceDispatchInterceptorInfo(serviceIds="DictService/GetItems/*")
public class GetItemsInterceptor implements ServiceDispatchInterceptor {

	@Override
	public String process(Map<String,Object> arguments) throws CommonException {
		String itemKey = (String) arguments.get("itemKey");
		// For itemKey "Material" the lookup key is "DataObject_Material"; a missing itemKey gives
		// "DataObject_null".
		return NodeMatchUtils.getAppKey("DataObject_"+itemKey);
	}

}
