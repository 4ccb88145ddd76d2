package com.vellelia.scm.yigo.frontend.auth;

/**
 * 解决方案处理类
 */
public interface SolutionProcess {
    /**
     * 获取解决方案根路径
     * 
     * @param slnKey
     *            解决方案Key
     * @return 解决方案根路径
     */
    String getSolutionsPath(String slnKey);

    /**
     * 获取相对方案路径
     * 
     * @param slnKey
     *            解决方案Key
     * @return 相对方案路径
     */
    String getRelativeSoluthPath(String slnKey);
}
