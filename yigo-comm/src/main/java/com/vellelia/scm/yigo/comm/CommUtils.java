/*
 * Static lookups for the communication layer: the Guice-provided data-process handler and the node
 * names bound from yigo.comm properties. Each method fetches its source on every call and holds
 * nothing itself. Each throws CommonException when the required value is null or blank, so callers
 * never get an empty result.
 */
package com.vellelia.scm.yigo.comm;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.guice.GuiceUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.configure.YigoCommProperties;
import com.vellelia.scm.yigo.comm.handler.CommDataProcessHandler;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommUtils {
    public static CommDataProcessHandler getDataProcessHandler() throws CommonException {
        CommDataProcessHandler dataProcessHandler = GuiceUtils.getInstance(CommDataProcessHandler.class);
        if (null == dataProcessHandler) {
            throw new CommonException("数据处理类为空");
        }

        return dataProcessHandler;
    }

    public static List<String> getNodeNames() throws CommonException {
        YigoCommProperties commProperties = SpringContext.getBean(YigoCommProperties.class);
        List<String> nodeNames = commProperties.getNodeNames();
        // Null and empty lists both fail here, so the NodeMatchUtils probe loops always have at
        // least one node to ask.
        if (null == nodeNames || nodeNames.size() == 0) {
            throw new CommonException("节点名称为空");
        }

        return nodeNames;
    }

    public static String getDefaultNodeName() throws CommonException {
        YigoCommProperties commProperties = SpringContext.getBean(YigoCommProperties.class);
        String defaultNodeName = commProperties.getDefaultNodeName();
        if (StringUtils.isBlank(defaultNodeName)) {
            throw new CommonException("缺省节点名称为空");
        }

        return defaultNodeName;
    }

    public static String getAuthNodeName() throws CommonException {
        YigoCommProperties commProperties = SpringContext.getBean(YigoCommProperties.class);
        String authNodeName = commProperties.getAuthNodeName();
        // A blank auth name falls back to the default, and getDefaultNodeName throws if that is
        // blank too; e.g. authNodeName "" with defaultNodeName "n1" returns "n1".
        if (StringUtils.isBlank(authNodeName)) {
            authNodeName = getDefaultNodeName();
        }

        return authNodeName;
    }
}
