/*
 * Boots the Spring application whose auto-configuration assembles the frontend; main only hands
 * the class and arguments to SpringApplication.
 */
package com.vellelia.scm.apps.separate;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 前后端分离的前端启动类：yigo-frontend-simple 页面、登录检查与应用下载，yigo-frontend-separate 经 HTTP 调用后台（standalone 的 yigo-auth-controller 接口）
 */
@SpringBootApplication
public class SeparateFrontendApplication {

	public static void main(String[] args) {
		SpringApplication.run(SeparateFrontendApplication.class, args);
	}
}
