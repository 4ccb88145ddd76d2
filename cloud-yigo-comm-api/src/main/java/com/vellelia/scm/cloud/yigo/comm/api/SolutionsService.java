/*
 * Declares client-ID lookups of solution paths, each wrapped in a Response.
 */
package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.Response;
import com.vellelia.scm.eapp.exception.CommonException;

/**
 * SolutionsService
 * 解决方案配置服务接口
 */
public interface SolutionsService {

    Response<String> getSolutionsPath(String clientId) throws CommonException;

    /**
     * Unlike getSolutionsPath, declares no checked exception.
     */
    Response<String> getRelativeSoluthPath(String clientId);
}
