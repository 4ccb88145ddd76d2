/*
 * Paths of the login and main pages, matched by LoginFilter.
 */
package com.vellelia.scm.yigo.frontend.constants;

public class FrontendSimpleConstants {
	public static final String LOGIN_PAGE = "/login.page";
	
	public static final String MAIN_PAGE = "/main.page";
}
