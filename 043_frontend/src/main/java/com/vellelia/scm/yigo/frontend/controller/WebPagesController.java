package com.vellelia.scm.yigo.frontend.controller;

import java.io.IOException;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Web页面控制器
 */
@Controller
public class WebPagesController {
    /**
     * Returned as view names, resolved against the resource location rather than used as URLs.
     */
    private static final String RESOURCE_LOGIN_HTML = "/web/login";
    private static final String RESOURCE_MAIN_PURE_HTML = "/web/main_pure";

    /**
     * 登录页面
     * 
     * @return 页面路径
     * @throws IOException
     *             IO异常
     */
    @GetMapping("/${yigo.frontend.loginPage}")
    public String loginJsp() throws IOException {
        return RESOURCE_LOGIN_HTML;
    }

    /**
     * 主页面
     * 
     * @return 页面路径
     * @throws IOException
     *             IO异常
     */
    @GetMapping({ "/", "/${yigo.frontend.mainPage}" })
    public String mainPureJsp() throws IOException {
        return RESOURCE_MAIN_PURE_HTML;
    }
}
