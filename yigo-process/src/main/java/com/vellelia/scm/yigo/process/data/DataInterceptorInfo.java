package com.vellelia.scm.yigo.process.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @className DataInterceptorInfo
 * @description 数据拦截处理信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DataInterceptorInfo {

	/**
	 * 服务cmd
	 * @return
	 */
	String[] serviceIds();

}
