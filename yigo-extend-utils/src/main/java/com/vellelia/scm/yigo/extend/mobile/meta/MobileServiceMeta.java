package com.vellelia.scm.yigo.extend.mobile.meta;

import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;

/**
 * 移动服务描述：服务名和处理类，同名即相同
 */
public class MobileServiceMeta {

	private String name;

	private Class<IMobileServiceWrapper> clazz;

	public MobileServiceMeta(String name, Class<IMobileServiceWrapper> clazz) {
		this.name = name;
		this.clazz = clazz;
	}

	public String getName() {
		return name;
	}

	public Class<IMobileServiceWrapper> getClazz() {
		return clazz;
	}

	@Override
	public boolean equals(Object obj) {
		// Only name counts, so metas with the same name but different classes are equal. A null
		// name throws here.
		return obj instanceof MobileServiceMeta && name.equals(((MobileServiceMeta) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
