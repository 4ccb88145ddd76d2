/*
 * Starts the cloud frontend's Spring Boot context. The class declares nothing else, so its
 * behaviour comes from configuration and the auto-configured modules on its class path.
 */
package com.vellelia.scm.apps.frontend;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 云部署的前端启动类：yigo-frontend-simple 页面与登录检查，yigo-frontend-core 客户端协议 /servlet、/attach，cloud-yigo-frontend 的前端服务经 yigo-cloud-adapter-springcloud-frontend 按服务名调用节点（apps/node）
 */
@SpringBootApplication
public class FrontendApplication {

	public static void main(String[] args) {
		SpringApplication.run(FrontendApplication.class, args);
	}
}
