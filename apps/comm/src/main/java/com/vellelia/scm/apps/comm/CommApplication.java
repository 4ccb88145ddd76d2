/*
 * Boots one Spring Boot context from this package, so every component scanned from it and its
 * subpackages runs in a single process.
 */
package com.vellelia.scm.apps.comm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 旧版的启动类：认证节点（/auth、/solutions）、旧版前端（/servlet、/attach、/session），节点名都指向本启动
 */
@SpringBootApplication
public class CommApplication {

	public static void main(String[] args) {
		SpringApplication.run(CommApplication.class, args);
	}
}
