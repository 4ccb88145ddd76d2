package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.exception.CommonException;

/**
 * SolutionsServiceHandler
 * 解决方案配置服务接口
 */
public interface SolutionsServiceHandler {

    /**
     * Both methods take the client ID and may throw CommonException.
     */
    String getSolutionsPath(String clientId) throws CommonException;

    String getRelativeSoluthPath(String clientId) throws CommonException;
}
