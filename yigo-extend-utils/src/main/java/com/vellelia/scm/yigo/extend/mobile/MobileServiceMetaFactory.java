/*
 * Keeps one static name-to-class metadata set for mobile services. It must be injected through
 * setMobileServiceMetas before use. match then resolves a service name to a new wrapper instance.
 */
package com.vellelia.scm.yigo.extend.mobile;

import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;
import com.vellelia.scm.yigo.extend.mobile.meta.MobileServiceMeta;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.Set;

public class MobileServiceMetaFactory {

	private static Set<MobileServiceMeta> mobileServiceMetas;
	
	public static void setMobileServiceMetas(Set<MobileServiceMeta> mobileServiceMetas) {
		MobileServiceMetaFactory.mobileServiceMetas = mobileServiceMetas;
	}
	
	public static IMobileServiceWrapper match(String name) throws CommonException {
		// Calling match before the set is injected throws, rather than returning null.
		if (mobileServiceMetas == null) {
			throw new CommonException("移动服务处理为空");
		}
		Class<?> matchClazz = null;
		// The first entry with an equal name in set iteration order wins. An unknown name falls
		// through and returns null.
		for (MobileServiceMeta mobileServiceMeta : mobileServiceMetas) {
			if (mobileServiceMeta.getName().equals(name)) {
				matchClazz = mobileServiceMeta.getClazz();
				break;
			}
		}
		if (matchClazz != null) {
			// A new instance is created on every call. The cast fails if the registered class does
			// not implement IMobileServiceWrapper.
			return (IMobileServiceWrapper) ClassUtils.instance(matchClazz);
		}
		return null;
	}
	
}
