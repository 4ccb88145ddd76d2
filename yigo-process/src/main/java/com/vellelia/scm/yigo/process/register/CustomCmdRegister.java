/*
 * Registers a custom-command matcher with CustomCmdFactory when the constructor runs, but only if
 * the class scan finds at least one ICustomCmd implementation. The matcher returns a new instance
 * of the first annotated class whose serviceId equals the requested id or matches it as a pattern.
 * It returns null when no class matches.
 */
package com.vellelia.scm.yigo.process.register;

import com.vellelia.scm.eapp.utils.auxiliary.StringUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.process.annotation.CustomCmdInfo;
import com.vellelia.yes.mid.module.IModulePlugin;
import com.vellelia.yes.mid.service.cmd.CustomCmdFactory;
import com.vellelia.yes.mid.service.cmd.ICustomCmdMatcher;
import com.vellelia.yigo.mid.service.ICustomCmd;

import java.util.Map;

public class CustomCmdRegister implements IModulePlugin {

	private Class<ICustomCmd>[] customCmdClasses;

	public CustomCmdRegister() {
		registerCustomCmd();
	}

	private void registerCustomCmd(){
		customCmdClasses = ClassUtils.getSubTypesOf(ICustomCmd.class);
		if (null != customCmdClasses && customCmdClasses.length > 0) {
			CustomCmdFactory.getInstance().setMatcher(new ICustomCmdMatcher(){
				@Override
				public ICustomCmd find(String serviceId, Map<String, Object> map) throws Throwable {

					Class<ICustomCmd> clazz = null;
					// Classes without CustomCmdInfo are skipped. The array order from the scan
					// decides which of several matching commands wins.
					for(Class<ICustomCmd> customCmdClass: customCmdClasses) {
						CustomCmdInfo customCmdInfo = customCmdClass.getAnnotation(CustomCmdInfo.class);
						if(null!=customCmdInfo){
							if(customCmdInfo.serviceId().equals(serviceId)){
								clazz = customCmdClass;
								break;
							}else{
								if(StringUtils.isMatch(serviceId, customCmdInfo.serviceId())){
									clazz = customCmdClass;
									break;
								}
							}
						}
					}

					if(null!=clazz){
						return ClassUtils.instance(clazz);
					}
					return null;
				}
			});
		}
	}

}
