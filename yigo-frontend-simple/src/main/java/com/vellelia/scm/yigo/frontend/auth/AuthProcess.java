package com.vellelia.scm.yigo.frontend.auth;

import com.vellelia.scm.yigo.transfer.auth.AuthInfo;
import com.vellelia.scm.yigo.transfer.auth.AuthResult;
import com.vellelia.scm.yigo.transfer.auth.EncryptInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

/**
 * 认证过程接口
 */
public interface AuthProcess {
    /**
     * 验证会话是否正确
     * 
     * @param clientId
     *            会话ID
     * @return 是否有效
     */
    boolean vaildSession(String clientId);

    /**
     * 处理OAuth登陆
     * 
     * @param clientId
     *            会话ID
     * @param locale
     *            用户地区
     * @param ipAddr
     *            客户端IP
     * @param oauthInfo
     *            OAuth认证信息
     * @return OAuthResult 认证结果
     */
    OAuthResult processOAuth(String clientId, String locale, String ipAddr, OAuthInfo oauthInfo);

    /**
     * 获取验证图形
     * 
     * @param tmpClientId
     *            临时会话ID
     * @return 验证图形Base64字符串
     */
    String queryValidateImage(String tmpClientId);

    /**
     * 进行账号验证
     * 
     * @param authInfo
     *            认证信息
     * @return AuthResult 认证结果
     */
    AuthResult processAuth(AuthInfo authInfo);

    /**
     * 获取公钥
     * 
     * @return EncryptInfo
     */
    EncryptInfo getPublicKey();

    /**
     * 进行登出
     * 
     * @param clientId
     *            会话ID
     * @param locale
     *            用户地区
     * @param ipAddr
     *            客户端IP
     * @return 是否操作成功
     */
    boolean logout(String clientId, String locale, String ipAddr);

    /**
     * 根据会话ID获取会话参数
     * 
     * @param clientId
     *            会话ID
     * @return 会话参数的JSON字符串
     */
    String getSessionParas(String clientId);

}
