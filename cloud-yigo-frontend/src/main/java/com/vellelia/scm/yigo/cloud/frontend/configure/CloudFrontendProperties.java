/*
 * Holds the node names bound from properties under the yigo.cloud prefix. These are the master
 * node, which GetEntryInterceptor uses as the fixed target for entry requests, and a list of
 * business node names.
 */
package com.vellelia.scm.yigo.cloud.frontend.configure;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yigo.cloud")
public class CloudFrontendProperties {
	private String masterNodeName;
	private List<String> businessNodeNames;

	public String getMasterNodeName() {
		return masterNodeName;
	}

	public void setMasterNodeName(String masterNodeName) {
		this.masterNodeName = masterNodeName;
	}

	public List<String> getBusinessNodeNames() {
		return businessNodeNames;
	}

	public void setBusinessNodeNames(List<String> businessNodeNames) {
		this.businessNodeNames = businessNodeNames;
	}

}
