/*
 * Sets up the cloud service module. It binds the yigo.cloud properties, scans the package of
 * ObjectExistsUtils for components, and registers one ServiceDispatchProvider. After injection,
 * initialize checks whether this node is the configured master; a node that is not the master
 * installs DictRightsSQLImpl, so its dictionary rights filters come from the master instead of
 * being built locally.
 */
package com.vellelia.scm.yigo.cloud.service.configure;

import com.vellelia.scm.yigo.cloud.api.service.dispatch.ServiceDispatch;
import com.vellelia.scm.yigo.cloud.service.dispatch.ServiceDispatchProvider;
import com.vellelia.scm.yigo.cloud.service.rights.DictRightsSQLImpl;
import com.vellelia.scm.yigo.cloud.service.utils.ObjectExistsUtils;
import com.vellelia.yigo.mid.rights.DictRightsSQLBuilder;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(CloudServiceProperties.class)
@ComponentScan(basePackageClasses = { ObjectExistsUtils.class })
public class CloudServiceAutoConfiguration {
    @Value("${spring.application.name}")
    private String applicationName;

    @Autowired
    private CloudServiceProperties cloudServiceProperties;

    @PostConstruct
    public void initialize() {
        String masterNodeName = this.cloudServiceProperties.getMasterNodeName();
        // The remote builder is installed only when a master name is set and differs from this
        // application's name. With a blank name, or on the master itself, the current
        // DictRightsSQLBuilder is left in place.
        if (StringUtils.isNotBlank(masterNodeName) && !this.applicationName.equals(masterNodeName)) {
            DictRightsSQLBuilder.setBuilder(new DictRightsSQLImpl());
        }
    }

    @Bean
    public ServiceDispatchProvider serviceDispatchProvider() {
        // The provider receives every ServiceDispatch subtype that ClassUtils.getSubTypesOf finds,
        // and it matches service ids against each class's ServiceDispatchInfo patterns.
        return new ServiceDispatchProvider(ClassUtils.getSubTypesOf(ServiceDispatch.class));
    }
}
