/*
 * Holds the Yigo web resource path and the login and main page names.
 */
package com.vellelia.scm.yigo.frontend.constants;

public class FrontendConstants {
	// Yigo 资源路径
	public static final String YIGO_RESOURCE_LOCATION = "/web/";

	// 登陆页面名称
	public static final String LOGIN_PAGE = "loginPage";

	// 主页名称
	public static final String MAIN_PAGE = "mainPage";
}
