/*
 * Supplies the beans that the frontend's login and solution-path code uses, bridges them to
 * service handlers looked up from Guice, and registers two servlets. It has no @Configuration of
 * its own and is pulled in by the @Import on the auto-configuration class. The AuthProcess bean
 * turns a request object into JSON and RSA-encrypts it with a public key fetched from the auth
 * handler. It then sends that text to the handler and decrypts and parses the reply with the same
 * key. Checked CommonException failures leave the beans wrapped in CommonRuntimeException.
 */
package com.vellelia.scm.cloud.yigo.frontend.configure;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.scm.cloud.yigo.comm.api.AuthServiceHandler;
import com.vellelia.scm.cloud.yigo.comm.api.SolutionsServiceHandler;
import com.vellelia.scm.cloud.yigo.frontend.servlet.AttachmentServlet;
import com.vellelia.scm.cloud.yigo.frontend.servlet.ServiceServlet;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.eapp.utils.guice.GuiceUtils;
import com.vellelia.scm.eapp.utils.security.RSAUtils;
import com.vellelia.scm.yigo.frontend.auth.AuthProcess;
import com.vellelia.scm.yigo.frontend.auth.SolutionProcess;
import com.vellelia.scm.yigo.transfer.auth.AuthInfo;
import com.vellelia.scm.yigo.transfer.auth.AuthResult;
import com.vellelia.scm.yigo.transfer.auth.EncryptInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthInfo;
import com.vellelia.scm.yigo.transfer.auth.OAuthResult;

import java.security.PublicKey;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * MVC容器内对象注入
 *
 */
public class MvcContextBean {


    /**
     * The handler is looked up afresh on each call and never cached. A null result from Guice
     * becomes a CommonException here instead of a NullPointerException at the call site.
     */
    private static AuthServiceHandler getAuthServiceHandler() throws CommonException {
        AuthServiceHandler authServiceHandler = GuiceUtils.getInstance(AuthServiceHandler.class);
        if (null == authServiceHandler) {
            throw new CommonException("认证处理类为空");
        }
        return authServiceHandler;
    }

    /**
     * Same lookup pattern as the auth handler, used only by the SolutionProcess bean.
     */
    private static SolutionsServiceHandler getSolutionsServiceHandler() throws CommonException {
        SolutionsServiceHandler solutionsServiceHandler = GuiceUtils.getInstance(SolutionsServiceHandler.class);
        if (null == solutionsServiceHandler) {
            throw new CommonException("solution处理类为空");
        }
        return solutionsServiceHandler;
    }


    /**
     * 注入认证处理控制器
     */
    @Bean
    public AuthProcess authProcess() {
        // Each public method delegates to the auth handler and rethrows its checked
        // CommonException through CommonRuntimeException.wrap.
        return new AuthProcess() {


            @Override
            public boolean vaildSession(String clientId) {
                try {
                    return MvcContextBean.getAuthServiceHandler().validSession(clientId);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            @Override
            public OAuthResult processOAuth(String clientId, String locale, String clientIp, OAuthInfo authInfo) {

                // The key is requested from the handler through getPublicKey on every call, so one
                // OAuth login makes two handler calls: one for the key and one for the login
                // itself.
                PublicKey publicKey = getRsaPublicKey();

                // WriteClassName adds the class name as an @type field in the JSON, which the
                // reading side can use to choose the concrete type.
                String jsonStr = JSON.toJSONString(authInfo,
                        SerializerFeature.WriteClassName);

                String authDataStr = encrypt(jsonStr, publicKey);

                String authResultStr = null;
                // Catches Throwable, not just CommonException, so every failure from the remote
                // call, checked or not, goes through CommonRuntimeException.wrap.
                try {
                    authResultStr = MvcContextBean.getAuthServiceHandler().oauthProcess(clientId, locale, clientIp, authDataStr);
                } catch (Throwable e) {
                    throw CommonRuntimeException.wrap(e);
                }

                // A blank reply is rejected before any decoding, with a message that differs from
                // processAuth's.
                if (StringUtils.isBlank(authResultStr)) {
                    throw new CommonRuntimeException("单点验证反馈信息为空");
                }

                // The reply is decrypted with the same public key that encrypted the request,
                // which only succeeds for data produced with the matching private key.
                String authResultJson = decrypt(authResultStr, publicKey);

                return JSON.parseObject(authResultJson, OAuthResult.class);
            }

            @Override
            public String queryValidateImage(String tmpClientId) {
                try {
                    return MvcContextBean.getAuthServiceHandler().queryValidateImage(tmpClientId);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            // Same encrypt, send and decrypt round trip as processOAuth, but without client id,
            // locale or IP, and the result is parsed into AuthResult.
            @Override
            public AuthResult processAuth(AuthInfo authInfo) {

                PublicKey publicKey = getRsaPublicKey();

                String jsonStr = JSON.toJSONString(authInfo,
                        SerializerFeature.WriteClassName);

                String authDataStr = encrypt(jsonStr, publicKey);

                String authResultStr = null;
                try {
                    authResultStr = MvcContextBean.getAuthServiceHandler().authProcess(authDataStr);
                } catch (Throwable e) {
                    throw CommonRuntimeException.wrap(e);
                }

                if (StringUtils.isBlank(authResultStr)) {
                    throw new CommonRuntimeException("验证反馈信息为空");
                }

                String authResultJson = decrypt(authResultStr, publicKey);

                return JSON.parseObject(authResultJson, AuthResult.class);
            }

            @Override
            public String getSessionParas(String clientId) {

                // Nothing is sent encrypted here. The handler is called first and the key is
                // fetched only after a non-blank reply, so a blank reply fails without a key
                // request.
                String sessionParasResultStr = null;
                try {
                    sessionParasResultStr = MvcContextBean.getAuthServiceHandler().getSessionParas(clientId);
                } catch (Throwable e) {
                    throw CommonRuntimeException.wrap(e);
                }
                if (StringUtils.isBlank(sessionParasResultStr)) {
                    throw new CommonRuntimeException("会话参数反馈信息为空");
                }

                PublicKey publicKey = getRsaPublicKey();

                // The decrypted text is returned as it is, not parsed into an object.
                return decrypt(sessionParasResultStr, publicKey);
            }

            @Override
            public EncryptInfo getPublicKey() {
                try {
                    // The handler returns the key info as JSON text, which is parsed directly into
                    // EncryptInfo.
                    String encryptInfoResult = MvcContextBean.getAuthServiceHandler().getPublicKey();
                    return JSON.parseObject(encryptInfoResult, EncryptInfo.class);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            @Override
            public boolean logout(final String clientId, String locale, String clientIP) {
                try {
                    return MvcContextBean.getAuthServiceHandler().logout(clientId, locale, clientIP);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            // Base64-decodes the key field of EncryptInfo into the encoded key bytes handed to
            // RSAUtils. RSAUtils reports failures as CommonException, which are wrapped here.
            private PublicKey getRsaPublicKey() {
                try {
                    EncryptInfo encryptInfo = getPublicKey();
                    return RSAUtils.getPublicKey(Base64.decodeBase64(encryptInfo.getPublicKey()));
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            // Encodes in three layers: the UTF-8 bytes are RSA-encrypted, the ciphertext is
            // written as lowercase hex, and that hex text is Base64-encoded. For example,
            // ciphertext bytes 0x1F 0xA0 become "1fa0" and then "MWZhMA==". Hex digits are ASCII,
            // so the default charset used by getBytes does not change the result.
            private String encrypt(String data, PublicKey publicKey) {

                try {
                    byte[] encryptBytes = RSAUtils.encryptByPublicKey(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(data), publicKey);
                    String hexStr = new String(Hex.encodeHex(encryptBytes));
                    return Base64.encodeBase64String(hexStr.getBytes());
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            // Undoes encrypt layer by layer: Base64 back to hex text, hex back to ciphertext, RSA
            // decrypt, then UTF-8 decode. For example, "MWZhMA==" returns to bytes 0x1F 0xA0
            // before decryption. Malformed hex raises DecoderException, which is wrapped the same
            // way as RSA errors.
            private String decrypt(String encryptData, PublicKey publicKey) {
                try {
                    byte[] data = Base64.decodeBase64(encryptData.getBytes());
                    data = Hex.decodeHex(new String(data).toCharArray());
                    data = RSAUtils.decryptByPublicKey(data, publicKey);
                    return org.apache.commons.codec.binary.StringUtils.newStringUtf8(data);
                } catch (DecoderException e) {
                    throw CommonRuntimeException.wrap(e);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }
        };
    }

    /**
     * 注入多solutions处理控制器
     */
    @Bean
    public SolutionProcess solutionProcess() {
        // Both methods pass the client id straight to the solutions handler and wrap its
        // CommonException.
        return new SolutionProcess() {
            @Override
            public String getSolutionsPath(String clientId) {
                try {
                    return MvcContextBean.getSolutionsServiceHandler().getSolutionsPath(clientId);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }

            @Override
            public String getRelativeSoluthPath(String clientId) {
                try {
                    return MvcContextBean.getSolutionsServiceHandler().getRelativeSoluthPath(clientId);
                } catch (CommonException e) {
                    throw CommonRuntimeException.wrap(e);
                }
            }
        };
    }

    /**
     * 服务控制器
     */
    @Bean
    public ServletRegistrationBean<ServiceServlet> serviceServlet() {
        // Mapped to both the bare path and everything under it, so /servlet and any /servlet/...
        // path reach the same ServiceServlet instance.
        return new ServletRegistrationBean<>(new ServiceServlet(), "/servlet", "/servlet/*");
    }

    /**
     * 附件控制器
     */
    @Bean
    public ServletRegistrationBean<AttachmentServlet> attachmentServlet() {
        // Same two-part mapping for attachment requests under /attach.
        return new ServletRegistrationBean<>(new AttachmentServlet(), "/attach", "/attach/*");
    }

}
