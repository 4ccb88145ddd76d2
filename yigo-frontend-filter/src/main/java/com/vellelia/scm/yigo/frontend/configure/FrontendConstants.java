package com.vellelia.scm.yigo.frontend.configure;

/**
 * 前端常量
 */
public class FrontendConstants {
    /**
     * 资源根目录
     */
    public static final String YIGO_RESOURCE_LOCATION = "/web/";
    /**
     * 登录页面名称
     */
    public static final String LOGIN_PAGE = "loginPage";
    /**
     * 主页名称
     */
    public static final String MAIN_PAGE = "mainPage";

}
