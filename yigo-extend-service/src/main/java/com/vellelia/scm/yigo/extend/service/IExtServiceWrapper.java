/*
 * Extends IExtService with default naming: getName returns the implementing class's simple name,
 * and getDescription returns its fully qualified name.
 */
package com.vellelia.scm.yigo.extend.service;

import com.vellelia.yigo.mid.service.IExtService;

/**
 * 服务实现类包装器接口 ({@link com.vellelia.yigo.mid.service.IExtService}).
 */
public interface IExtServiceWrapper extends IExtService, com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
