/*
 * String values for the menu layout: portrait, landscape or both.
 */
package com.vellelia.scm.yigo.auth.constants;

public class CustomizeConstants {
    /**
     * 竖屏
     */
    public static final String MENU_PORTRAIT = "portrait";
    /**
     * 横屏
     */
    public static final String MENU_LANDSCAPE = "landscape";
    /**
     * 横竖两者
     */
    public static final String MENU_BOTH = "both";
}
