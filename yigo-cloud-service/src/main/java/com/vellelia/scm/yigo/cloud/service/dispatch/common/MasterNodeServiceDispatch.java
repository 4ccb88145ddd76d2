/*
 * Sends dictionary item lookups, and loads of entry and dictionary rights data, to the master node
 * by returning the configured master node name for any service id that matches its patterns. The
 * name is read from the Spring context on every call. A blank value leads to local execution
 * through the blank check in ServiceDispatcherRegister.
 */
package com.vellelia.scm.yigo.cloud.service.dispatch.common;

import com.vellelia.scm.yigo.cloud.api.service.annotation.ServiceDispatchInfo;
import com.vellelia.scm.yigo.cloud.api.service.dispatch.ServiceDispatch;
import com.vellelia.scm.yigo.cloud.service.configure.CloudServiceProperties;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Map;

@ServiceDispatchInfo(serviceIds = { "DictService/GetItems/*", "LoadRightsData/LoadEntryRightsData/", "LoadRightsData/LoadDictRightsData/*" })
public class MasterNodeServiceDispatch implements ServiceDispatch {

    @Override
    public String dispatch(Map<String, Object> arguments) throws CommonException {
        CloudServiceProperties cloudServiceProperties = SpringContext.getBean(CloudServiceProperties.class);
        return cloudServiceProperties.getMasterNodeName();
    }
}
