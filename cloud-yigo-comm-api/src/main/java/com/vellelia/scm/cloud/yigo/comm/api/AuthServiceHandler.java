package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.exception.CommonException;

/**
 * AuthServiceHandler
 */
public interface AuthServiceHandler {

    /**
     * 是否成功获取认证信息(UUID检查<br/>
     *  <li>true: 成功</li>
     *  <li>false: 失败</li>
     * @param uuid
     *
     * @throws CommonException
     */
    boolean validSession(String uuid) throws CommonException;

    /**
     * 获取公钥<br/>
     * @return 标准的JSON对象
     * @throws CommonException
     */
    String getPublicKey() throws CommonException;


    /**
     * 单点登录用户认证
     * @param clientId
     * @param locale
     * @param clientIP
     * @param authDataStr
     * @throws CommonException
     */
    String oauthProcess(String clientId, String locale, String clientIP, String authDataStr) throws CommonException;

    /**
     * 生成基于时间的校验码
     * @param uuid
     * @return 标准的JSON对象
     * @throws CommonException
     */
    String queryValidateImage(String uuid) throws CommonException;

    /**
     * 基于POST的用户登录认证<br/>
     * @param userInfo 用户信息
     * @return 标准的JSON对象
     * @throws CommonException
     */
    String authProcess(String userInfo) throws CommonException;

    /**
     * 退出<br/>
     * @param clientId
     * @param locale
     * @param clientIP
     * @throws CommonException
     */
    boolean logout(String clientId, String locale, String clientIP) throws CommonException;

    /**
     * 获取UUID、UserName、LoginDate变量值<br/>
     * @param sessionID
     * @return UUID、UserName、LoginDate对应属性的值, 所代表的JSON字符串
     * @throws CommonException
     */
    String getSessionParas(String sessionID) throws CommonException;
}
