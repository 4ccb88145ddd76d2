package com.vellelia.scm.yigo.api.mobile;

/**
 * 手机端中间层包装接口
 */
public interface IMobileServiceWrapperService {

    /**
     * 手机端包装类
     */
    Class<? extends IMobileServiceWrapper>[] getWrappers();

    /**
     * 手机端包装类的前缀
     */
    String getPrefix();

}
