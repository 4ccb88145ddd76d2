package com.vellelia.scm.yigo.extend.service;

/**
 * 服务实现类包装器服务.
 *
 * 由实现类提供执行服务类的包装集合及前缀 ({@link com.vellelia.yigo.mid.service.IExtService}).
 */
public interface IExtServiceWrapperService extends com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapperService {

    /**
     * @return 获取前缀
     */
    public String getPrefix();

    /**
     * @return 获取服务实现类包装器集合
     */
    public Class<? extends IExtServiceWrapper>[] getWrappers();

}
