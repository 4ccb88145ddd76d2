package com.vellelia.scm.yigo.boot.utils;

/**
 * 获得属性的值
 */
public interface PropValueProcess {
	
	/**
	 * 获得属性的值
	 */
	String getValue(String key);
	

}
