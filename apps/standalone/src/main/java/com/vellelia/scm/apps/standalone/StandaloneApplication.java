/*
 * Boots the single-node Spring application; main only passes the class and arguments to
 * SpringApplication.run.
 */
package com.vellelia.scm.apps.standalone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 单节点启动类：平台运行时、认证、服务、客户端协议与页面
 */
@SpringBootApplication
public class StandaloneApplication {

	public static void main(String[] args) {
		SpringApplication.run(StandaloneApplication.class, args);
	}
}
