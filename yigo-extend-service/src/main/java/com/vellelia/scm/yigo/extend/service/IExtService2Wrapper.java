/*
 * Extends IExtService2 with default naming: getName returns the implementing class's simple name,
 * and getDescription returns its fully qualified name.
 */
package com.vellelia.scm.yigo.extend.service;

import com.vellelia.yigo.mid.service.IExtService2;

/**
 * 服务实现类包装器接口 ({@link com.vellelia.yigo.mid.service.IExtService2}).
 */
public interface IExtService2Wrapper extends IExtService2, com.vellelia.scm.yigo.api.service.ext.IExtService2Wrapper {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
