package com.vellelia.scm.yigo.process.dispatch.interceptor;

import com.vellelia.scm.eapp.exception.CommonException;

import java.util.Map;

/**
 * 服务分发拦截器
 */
public interface ServiceDispatchInterceptor {

    /***
     * 拦截器方法
     * @param arguments 拦截器参数
     * @return 目标节点名称
     */
    String process(Map<String, Object> arguments) throws CommonException;
}
