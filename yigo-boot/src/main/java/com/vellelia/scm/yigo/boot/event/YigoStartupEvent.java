package com.vellelia.scm.yigo.boot.event;

import org.springframework.context.ApplicationContext;

/**
 * 用于在完成Spring上下文和Yigo框架初始化之后执行一些扩展启动动作。
 */
public interface YigoStartupEvent {

	/**
	 * 该方法将在完成Spring上下文和Yigo框架初始化之后执行
	 * @param context
	 */
	void process(ApplicationContext context) throws Throwable;
	
}
