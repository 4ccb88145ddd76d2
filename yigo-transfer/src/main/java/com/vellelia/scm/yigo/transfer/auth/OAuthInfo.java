package com.vellelia.scm.yigo.transfer.auth;

/**
 * OAuth认证信息：由接入的第三方认证（OAuthHandle）从请求中取得，原样交给认证节点的 AuthHandle
 * 
 *
 */
public class OAuthInfo {
}
