/*
 * Starts the node's Spring Boot context; NodeRouteTest launches this same class a second time as
 * the master.
 */
package com.vellelia.scm.apps.node;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 云部署的节点启动类：平台运行时、认证与服务，经 REST 接口供前端与其他节点调用
 */
@SpringBootApplication
public class NodeApplication {

	public static void main(String[] args) {
		SpringApplication.run(NodeApplication.class, args);
	}
}
