package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.CommonUtils;
import com.vellelia.scm.eapp.utils.auxiliary.HttpUtils;
import com.vellelia.yigo.mid.auth.Logout;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.LoginInfo;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.dict.Item;
import com.vellelia.yigo.struct.env.Env;
import com.vellelia.yigo.tools.dict.IDictCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Yigo 会话工具.
 */
public class SessionUtils {

    private static final Logger logger = LoggerFactory.getLogger(SessionUtils.class);

    private static final String ENV_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";
    /**
     * One key name is shared by the request attribute, header, cookie and HTTP session lookups.
     */
    private static final String CLIENT_ID        = "clientID";

    /**
     * 执行 Yigo 登录.
     * @param ctx          运行上下文
     * @param isMobile     是否移动端
     * @param locale       本地化 {@code zh-CN}
     * @param clientId     客户端ID
     * @param tmpClientId  临时客户端ID
     * @param clientIP     客户端IP
     * @param userCode     用户代码
     * @param loginPwd     登录密码
     * @param validateCode 登录密码验证码
     * @param paras        登录参数
     * @return             登录结果
     * @throws CommonException 异常
     */
    public static LoginResult login(DefaultContext ctx, boolean isMobile, String locale, String clientId, String tmpClientId, String clientIP,
            String userCode, String loginPwd, String validateCode, Map<String, Object> paras)
                    throws CommonException {
        // Password-checked login path.
        return SessionUtils.login (ctx, isMobile, locale, clientId, tmpClientId, clientIP, userCode, true, loginPwd, validateCode, paras);
    }

    /**
     * 执行 Yigo 登录.
     * @param ctx          运行上下文
     * @param isMobile     是否移动端
     * @param locale       本地化 {@code zh-CN}
     * @param clientId     客户端ID
     * @param clientIP     客户端IP
     * @param userCode     用户代码
     * @param paras        登录参数
     * @return              登录结果
     * @throws CommonException 异常
     */
    public static LoginResult login(DefaultContext ctx, boolean isMobile, String locale, String clientId, String clientIP,
            String userCode, Map<String, Object> paras)
                    throws CommonException {
        // Password-free login: empty password, validate code and temp client ID, so the user code
        // alone is enough to sign in.
        return SessionUtils.login(ctx, isMobile, locale, clientId, "", clientIP, userCode, false, "", "", paras);
    }

    private static LoginResult login(DefaultContext ctx, boolean isMobile, String locale, String clientId, String tmpClientId, String clientIP,
            String userCode, boolean checkPassword, String loginPwd, String validateCode, Map<String, Object> paras)
                    throws CommonException {
        Env env = ctx.getEnv();
        // A blank client ID is replaced with a fresh UUID, so every login yields a usable session
        // key.
        if (StringUtils.isBlank(clientId)) {
            clientId = CommonUtils.getUUID();
        }
        if (StringUtils.isNotBlank(locale)) {
            env.setLocale(locale);
        }
        // A blank temp client ID leaves the Env value unchanged, but it is still passed to
        // LoginInfo as given.
        if (StringUtils.isNotBlank(tmpClientId)) {
            env.setTempClientID(tmpClientId);
        }
        env.setClientID(clientId);
        env.setClientIP(clientIP);

        // Client type is 2 for mobile and 1 otherwise; the same mapping selects the session
        // provider and sets the Env mode.
        LoginInfo loginInfo = new LoginInfo(userCode, loginPwd, -1L, isMobile ? 2 : 1, tmpClientId, validateCode,
                paras);

        SSOLogin ssoLogin = new SSOLogin(loginInfo, checkPassword);
        try {
            // doLogin must succeed before Env gets the user fields; on failure Env has client
            // ID/IP set but no user.
            JSONObject loginResult = ssoLogin.doLogin(ctx);
            long userId = loginResult.getLong("UserID");
            env.setUserID(userId);
            String userName = loginResult.getString("Name");
            env.setUserName(userName);
            long loginTime = loginResult.getLong("Time");
            String sessionParas = loginResult.getString("SessionParas");// 登录后反馈的会话参数

            // Env keeps the time as text, e.g. "2024/01/05 09:30:00"; the millisecond value is
            // kept in LoginResult.
            env.setTime(DateFormatUtils.format(new Date(loginTime), ENV_TIME_PATTERN));
            env.setMode(isMobile ? 2 : 1);
            return new LoginResult(clientId, userId, userName, sessionParas, loginTime);
        } catch (Throwable e) {
            // Every failure, checked or not, reaches callers as CommonException.
            throw CommonException.wrap(e);
        }
    }

    /**
     * 获取用户会话 ID 清单.
     * @param isMobile 是否移动端
     * @param userId   用户ID
     * @return         会话 ID 清单
     * @throws CommonException 异常
     */
    public static List<String> getSessionIds(boolean isMobile, long userId) throws CommonException {
        List<String> sessionIds = new ArrayList<String>();
        // Only the provider for the given client type is scanned, so sessions of the other type
        // are not listed.
        ISessionInfoMap sessionInfoMap = getSessionInfoProvider(isMobile).getSessionInfoMap();
        Set<String> keys = sessionInfoMap.getKeys();

        for (String key : keys) {
            // A session removed between getKeys and get would make get return null here.
            if (sessionInfoMap.get(key).getOperatorID() == userId) {
                sessionIds.add(key);
            }
        }

        return sessionIds;
    }

    /**
     * 附加 Yigo 登录会话到当前运行上下文.
     * @param ctx       运行上下文
     * @param clientId  客户端ID
     * @return          true=附加成功; false=附加失败
     * @throws CommonException 异常
     */
    public static boolean attachSession(DefaultContext ctx, String clientId) throws CommonException {
        Env env = ctx.getEnv();
        // A blank or unknown ID returns null, which is handled by the else branch.
        ISessionInfo si = getLoginSession(clientId);
        if (null != si) {
            env.setClientID(si.getClientID());
            env.setClientIP(si.getIP());
            env.setClusterid(si.getClusterID());
            env.setGuestUserID(si.getGuestUserID());
            // Mode is copied from the stored session, so a mobile session keeps mode 2 even though
            // lookup tried desktop first.
            env.setMode(si.getMode());
            env.setSessionParas(si.getSessionParas());
            env.setTicketID(si.getTicketID());
            env.setUserID(si.getOperatorID());
            return true;
        } else {
            // With no session, the context is left anonymous in desktop mode and the caller
            // decides what to do on false.
            env.setMode(1);
            return false;
        }
    }

    /**
     * 附加非登录 Yigo 会话到当前运行上下文 (后台服务).
     * @param ctx       运行上下文
     * @param userCode  用户代码
     * @param isMobile  是否移动端
     * @return          true=附加成功; false=附加失败
     * @throws CommonException 异常
     */
    public static boolean attachBackgroundSession(DefaultContext ctx, String userCode, boolean isMobile) throws CommonException {
        Env env = ctx.getEnv();
        IDictCache dictCache = ctx.getVE().getDictCache();
        Item item = null;
        try {
            // Looks up the operator by code; a miss returns null and gives false, while a lookup
            // error is thrown.
            item = dictCache.locate("Operator", "Code", userCode, null, null, 7, null, null);
        } catch (Throwable e) {
            throw CommonException.wrap(e);
        }
        if (null != item) {
            Long userID = item.getID();
            // Each background attach gets a new random client ID that is not registered as a login
            // session.
            env.setClientID(CommonUtils.getUUID());
            env.setUserID(userID);
            env.setUserCode(userCode);
            env.setMode(isMobile ? 2 : 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取 Yigo 登录会话信息.
     * @param clientId  客户端ID
     * @return          Yigo 登录会话信息; {@code null} 即未找到.
     * @throws CommonException 异常
     */
    public static ISessionInfo getLoginSession(String clientId) throws CommonException {
        if (StringUtils.isBlank(clientId))
            return null;
        // 先检查客户端中是否存在
        ISessionInfoProvider p = getSessionInfoProvider(false);
        // Desktop sessions take precedence; the mobile map is consulted only when the desktop map
        // has no entry.
        ISessionInfo session = p.getSessionInfoMap().get(clientId);
        // 再检查移动端中是否存在
        if (null == session) {
            p = getSessionInfoProvider(true);
            session = p.getSessionInfoMap().get(clientId);
        }
        return session;
    }

    private static ISessionInfoProvider getSessionInfoProvider(boolean isMobile) throws CommonException {
        // A missing provider throws rather than being treated as "no session".
        ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(isMobile ? 2 : 1);
        if (null == provider)
            throw new CommonException((isMobile ? "移动端" : "客户端") + "会话信息提供者为空");
        return provider;
    }

    /**
     * 执行 Yigo 登出.
     * @param clientId  客户端ID
     * @param locale    本地化 {@code zh-CN}
     * @param clientIP  客户端IP
     * @return          true=登出成功; false=登出失败
     * @throws CommonException 异常
     */
    public static boolean logout(String clientId, String locale, String clientIP) throws CommonException {
        // Logout runs inside a committed context attached to the same client ID, so its effects
        // are committed or rolled back together.
        return SessionUtils.processWithContext(clientId, new YigoRunnable<Boolean>() {
            @Override
            public Boolean run(DefaultContext ctx) throws Throwable {
                Env env = ctx.getEnv();
                if (StringUtils.isNotBlank(locale)) {
                    env.setLocale(locale);
                }
                env.setClientIP(clientIP);
                env.setClientID(clientId);
                Logout logout = new Logout();
                logout.doLogout(ctx);
                return true;
            }
        });
    }

    /**
     * 验证会话.
     * @param clientId  客户端ID
     * @return          true=会话有效; false=会话无效
     * @throws CommonException 异常
     */
    public static boolean vaildSession(String clientId) throws CommonException {
        if (StringUtils.isBlank(clientId))
            return false;
        // 先检查客户端中是否存在
        ISessionInfoProvider p = getSessionInfoProvider(false);
        // Same desktop-then-mobile order as getLoginSession, but uses contains instead of fetching
        // the entry.
        boolean result = p.getSessionInfoMap().contains(clientId);
        // 再检查移动端中是否存在
        if (!result) {
            p = getSessionInfoProvider(true);
            result = p.getSessionInfoMap().contains(clientId);
        }
        return result;
    }

    /**
     * Yigo 运行上下文准备 (事务 -> 执行 -> 事务).
     * @param clientID  客户端ID
     * @param runner    运行体
     * @return          运行结果
     * @throws CommonException 异常
     */
    public static <T> T processWithContext(String clientID, YigoRunnable<T> runner) throws CommonException {
        DefaultContext context = null;
        try {
            context = ContextBuilder.create();
            // The attach result is ignored: an unknown client ID still runs the runner, as an
            // anonymous desktop context.
            attachSession(context, clientID);
            T result = runner.run(context);
            // Commit happens only after runner returns normally; any throwable rolls back instead.
            context.commit();
            return result;
        } catch (Throwable ex) {
            if (null != context) {
                try {
                    // Rollback and close failures are swallowed so the original exception is the
                    // one rethrown.
                    context.rollback();
                } catch (Throwable e) {
                    ;
                }
            }
            throw CommonException.wrap(ex);
        } finally {
            if (null != context) {
                try {
                    // Close always runs, after commit or rollback, on success and failure alike.
                    context.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
    }

    /**
     * Yigo 运行上下文准备 (事务 -> 执行 -> 事务).
     * 
     * @param runner    运行体
     * @return          运行结果
     * @throws CommonException 异常
     */
    public static <T> T processWithContext(YigoRunnable<T> runner) throws CommonException {
        DefaultContext context = null;
        try {
            context = ContextBuilder.create();
            T result = runner.run(context);
            context.commit();
            return result;
        } catch (Throwable ex) {
            if (null != context) {
                try {
                    context.rollback();
                } catch (Throwable e) {
                    ;
                }
            }
            throw CommonException.wrap(ex);
        } finally {
            if (null != context) {
                try {
                    context.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
    }

    /**
     * Yigo 运行上下文准备 (事务 -> 执行 -> 事务) (不需 {@code clientId}).
     * @param userCode  用户代码
     * @param runner    运行体
     * @return          运行结果
     * @throws CommonException 异常
     */
    public static <T> T processWithBackgroundContext(String userCode, YigoRunnable<T> runner) throws CommonException {
        DefaultContext context = null;
        try {
            context = ContextBuilder.create();
            // The attach result is ignored: an unknown user code still runs the runner, with no
            // user set.
            attachBackgroundSession(context, userCode, false);
            T result = runner.run(context);
            context.commit();
            return result;
        } catch (Throwable ex) {
            if (null != context) {
                try {
                    context.rollback();
                } catch (Throwable e) {
                    ;
                }
            }
            throw CommonException.wrap(ex);
        } finally {
            if (null != context) {
                try {
                    context.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
    }

    /**
     * 获取服务端存储的 ClientID.
     * 以 request 的 attribute, header, cookie, session的顺序进行获取, 并返回 {@code null} 若不存在.
     * 
     * @return ClientID
     */
    public static String getSessionClientID() {
        String clientId = null;

        // Requires a Spring-bound request on this thread; with none, ra is null and this throws
        // NullPointerException.
        ServletRequestAttributes ra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        // #1 req attribute
        clientId = (String) ra.getAttribute(CLIENT_ID, RequestAttributes.SCOPE_REQUEST);
        if (StringUtils.isNotBlank(clientId)) {
            logger.debug("从 request attribute `{}` 中获取 ClientID={}", CLIENT_ID, clientId);
            return clientId;
        }

        HttpServletRequest req = ra.getRequest();

        // #2 req header
        clientId = req.getHeader(CLIENT_ID);
        if (StringUtils.isNotBlank(clientId)) {
            logger.debug("从 request header `{}` 中获取 ClientID={}", CLIENT_ID, clientId);
            return clientId;
        }

        // #3 cookie
        clientId = HttpUtils.getCookieValue(req, CLIENT_ID);
        if (StringUtils.isNotBlank(clientId)) {
            logger.debug("从 cookie `{}` 中获取 ClientID={}", CLIENT_ID, clientId);
            return clientId;
        }

        // getSession() creates an HTTP session when none exists, so reaching this step can add a
        // session cookie to the response.
        HttpSession ses = req.getSession();

        // #4 session
        clientId = (String) ses.getAttribute(CLIENT_ID);
        if (StringUtils.isNotBlank(clientId)) {
            logger.debug("从 session attribute `{}` 中获取 ClientID={}", CLIENT_ID, clientId);
            return clientId;
        }

        return null;
    }

}
