/*
 * Registers, once when this module plugin is constructed, a matcher that maps a service id to a
 * new custom command instance. Candidates are the ICustomCmd subtypes from
 * ClassUtils.getSubTypesOf that carry CustomCmdInfo; the set is scanned once and captured by the
 * matcher lambda.
 */
package com.vellelia.scm.yigo.service.register;

import com.vellelia.scm.yigo.api.service.annotation.CustomCmdInfo;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.service.cmd.CustomCmdFactory;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.StringUtils;

import java.util.Set;
import java.util.stream.Collectors;

public class CustomCmdRegister implements IModulePlugin {

    public CustomCmdRegister() {
        this.registerCustomCmd();
    }

    private void registerCustomCmd() {
        Set<Class<? extends ICustomCmd>> customCmdClasses =
                ClassUtils.getSubTypesOf(ICustomCmd.class).stream().filter(cmdClass -> {
                    CustomCmdInfo customCmdInfo = cmdClass.getAnnotation(CustomCmdInfo.class);
                    return customCmdInfo != null;
                }).collect(Collectors.toSet());
        // The first class whose serviceId equals the id or matches it as a pattern wins. The set
        // comes from Collectors.toSet, so its order is unspecified, and which class is chosen when
        // several match can vary.
        CustomCmdFactory.getInstance().setMatcher((serviceId, args) -> {
            Class<? extends ICustomCmd> clazz = null;
            for (Class<? extends ICustomCmd> customCmdClass : customCmdClasses) {
                CustomCmdInfo customCmdInfo = customCmdClass.getAnnotation(CustomCmdInfo.class);
                // 完全匹配
                if (customCmdInfo.serviceId().equals(serviceId)) {
                    clazz = customCmdClass;
                    break;
                }

                // 通配符的形式
                if (StringUtils.isMatch(serviceId, customCmdInfo.serviceId())) {
                    clazz = customCmdClass;
                    break;
                }
            }
            // A fresh instance is created on each lookup; null tells the factory no command
            // matched.
            if (clazz != null) {
                return ClassUtils.instance(clazz);
            }
            return null;
        });
    }

}
