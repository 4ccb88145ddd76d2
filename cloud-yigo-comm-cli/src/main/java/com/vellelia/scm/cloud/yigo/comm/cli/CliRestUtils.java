/*
 * Reads YigoCliProperties on each call and joins its protocol, gateway and route prefix with the
 * node name into a base URL.
 */
package com.vellelia.scm.cloud.yigo.comm.cli;

import com.vellelia.scm.cloud.yigo.comm.cli.configure.YigoCliProperties;
import com.vellelia.scm.eapp.utils.spring.SpringContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 节点调用地址：协议（缺省 http）加节点名，由负载均衡按服务名找到节点；设了网关时经网关，
 * 地址为 网关/路由前缀/节点名
 */
public class CliRestUtils {
    public static String getCallNodeUrl(String nodeName) {
        YigoCliProperties cliProperties = SpringContext.getBean(YigoCliProperties.class);
        String protocol = StringUtils.defaultIfBlank(cliProperties.getProtocol(), "http");
        if (StringUtils.isBlank(cliProperties.getGateway())) {
            return protocol + "://" + nodeName;
        }
        // A blank prefix adds no segment: gateway gw and node sa give gw/sa after the protocol,
        // and prefix p gives gw/p/sa.
        String prefix = StringUtils.isBlank(cliProperties.getRoutePrefix()) ? "" : cliProperties.getRoutePrefix() + "/";
        return protocol + "://" + cliProperties.getGateway() + "/" + prefix + nodeName;
    }
}
