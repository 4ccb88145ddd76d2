/*
 * Holds the yigo.comm settings: the node list that NodeMatchUtils probes in order, a default node,
 * and an optional auth node that CommUtils replaces with the default when it is blank.
 */
package com.vellelia.scm.yigo.comm.configure;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yigo.comm")
public class YigoCommProperties {
    private String defaultNodeName;
    private String authNodeName;
    /**
     * List order matters, because it sets the probe order and the first node to answer true wins.
     */
    private List<String> nodeNames;

    public String getDefaultNodeName() {
        return defaultNodeName;
    }

    public void setDefaultNodeName(String defaultNodeName) {
        this.defaultNodeName = defaultNodeName;
    }

    public String getAuthNodeName() {
        return authNodeName;
    }

    public void setAuthNodeName(String authNodeName) {
        this.authNodeName = authNodeName;
    }

    public List<String> getNodeNames() {
        return nodeNames;
    }

    public void setNodeNames(List<String> nodeNames) {
        this.nodeNames = nodeNames;
    }
}
