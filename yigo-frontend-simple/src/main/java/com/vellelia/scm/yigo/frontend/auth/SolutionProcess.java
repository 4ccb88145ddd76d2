package com.vellelia.scm.yigo.frontend.auth;

/**
 * 解决方案处理类
 */
public interface SolutionProcess {
    /**
     * 获取解决方案根路径
     * 
     * @param clientId
     *            会话ID
     * @return 解决方案根路径
     */
    String getSolutionsPath(String clientId);

    /**
     * 获取相对方案路径
     * 
     * @param clientId
     *            会话ID
     * @return 相对方案路径
     */
    String getRelativeSoluthPath(String clientId);
}
