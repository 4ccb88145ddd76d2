/*
 * Bridges web requests and background jobs to platform sessions. It handles login and logout,
 * attaching a user or stored session to a DefaultContext's Env, and finding sessions. Mode code 2
 * means mobile and 1 otherwise, both for Env.setMode and for choosing the session provider.
 * Lookups by client ID try the desktop provider first and then the mobile one. The processWith*
 * methods wrap a YigoRunnable in create, run, commit and close, with rollback on failure.
 */
package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.extend.auth.LoginExtend;
import com.vellelia.yigo.common.exception.CoreException;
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
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.UuidUtils;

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

public class SessionUtils {

	private static final Logger logger = LoggerFactory.getLogger(SessionUtils.class);
	
	/**
	 * One key name serves as request attribute, header, cookie and HTTP session attribute in
	 * getSessionClientID.
	 */
	private static final String CLIENT_ID = "clientID";

    /**
     * Used for Env time after login, for example 2024 epoch millis become "yyyy/MM/dd HH:mm:ss" in
     * the JVM default time zone.
     */
    private static final String ENV_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";
	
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
        // Password-checked login, which passes true as LoginExtend's checkPassword flag.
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
        // Login without a password: tmpClientId, password and validation code are empty and the
        // checkPassword flag is false.
        return SessionUtils.login(ctx, isMobile, locale, clientId, "", clientIP, userCode, false, "", "", paras);
    }

    private static LoginResult login(DefaultContext ctx, boolean isMobile, String locale, String clientId, String tmpClientId, String clientIP,
            String userCode, boolean checkPassword, String loginPwd, String validateCode, Map<String, Object> paras)
                    throws CommonException {
        // Locale, temporary client ID, client ID and IP are written to Env before doLogin, so the
        // login runs with them already on ctx.
        Env env = ctx.getEnv();
        if (StringUtils.isBlank(clientId)) {
            // A blank client ID gets a new UUID. It is returned in LoginResult so the caller
            // learns which ID was used.
            clientId = UuidUtils.getUUID();
        }
        if (StringUtils.isNotBlank(locale)) {
            env.setLocale(locale);
        }
        if (StringUtils.isNotBlank(tmpClientId)) {
            env.setTempClientID(tmpClientId);
        }
        env.setClientID(clientId);
        env.setClientIP(clientIP);

        LoginInfo loginInfo = new LoginInfo(userCode, loginPwd, -1L, isMobile ? 2 : 1, tmpClientId, validateCode,
                paras);

        LoginExtend ssoLogin = new LoginExtend(loginInfo, checkPassword);
        try {
            JSONObject loginResult = ssoLogin.doLogin(ctx);
            // A missing UserID, Name, Time or SessionParas key throws here, and the catch below
            // wraps it.
            long userId = loginResult.getLong("UserID");
            env.setUserID(userId);
            String userName = loginResult.getString("Name");
            env.setUserName(userName);
            long loginTime = loginResult.getLong("Time");
            // SessionParas is passed back unchanged in LoginResult for the caller.
            String sessionParas = loginResult.getString("SessionParas");// 登录后反馈的会话参数

            env.setTime(DateFormatUtils.format(new Date(loginTime), ENV_TIME_PATTERN));
            env.setMode(isMobile ? 2 : 1);
            return new LoginResult(clientId, userId, userName, sessionParas, loginTime);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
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
            // Looks up the Operator dictionary item whose Code equals userCode, with the other
            // filter arguments fixed. A lookup error is wrapped, but a missing user returns null.
            item = dictCache.locate("Operator", "Code", userCode, null, null, 7, null, null);
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrap(e);
        }
        // An unknown user code returns false and leaves Env untouched.
        if (null != item) {
            Long userID = item.getID();
            // A fresh random client ID is set on Env only. No session entry is created in any
            // provider.
            env.setClientID(UuidUtils.getUUID());
            env.setUserID(userID);
            env.setUserCode(userCode);
            env.setMode(isMobile ? 2 : 1);
            return true;
        } else {
            return false;
        }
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
        // Runs through processWithContext, so the stored session is attached first. The given
        // locale, IP and client ID are then written over Env before Logout runs and the context
        // commits.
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
            // The boolean result is not checked. For an unknown user code, the runner still
            // executes with no user ID set on Env.
            attachBackgroundSession(context, userCode, false);
            T result = runner.run(context);
            context.commit();
            return result;
        } catch (Throwable ex) {
            if (null != context) {
                try {
                    // Rollback errors are swallowed so that the runner's original exception is the
                    // one rethrown.
                    context.rollback();
                } catch (Throwable e) {
                    ;
                }
            }
            throw ExceptionWrapUtils.wrap(ex);
        } finally {
            if (null != context) {
                try {
                    // Close runs on both success and failure, and its errors are ignored.
                    context.close();
                } catch (Throwable e) {
                    ;
                }
            }
        }
    }

	/**
	 * Linear scan of all sessions; a key removed between getKeys and get is skipped.
	 */
	public static List<String> getSessionIds(boolean isMobile, long userId) throws CommonException {
		List<String> sessionIds = new ArrayList<String>();
		// Only the provider chosen by isMobile is scanned. Matching compares the session's
		// operator ID with userId.
		ISessionInfoMap sessionInfoMap = getSessionInfoProvider(isMobile).getSessionInfoMap();
		Set<String> keys = sessionInfoMap.getKeys();
		for (String key : keys) {
			ISessionInfo sessionInfo = sessionInfoMap.get(key);
			if (sessionInfo != null && sessionInfo.getOperatorID() == userId) {
				sessionIds.add(key);
			}
		}
		return sessionIds;
	}
	
	public static boolean attachSession(DefaultContext ctx, String clientID) throws CommonException {
		
		Env env = ctx.getEnv();
		// getLoginSession checks the desktop sessions first and then the mobile ones, returning
		// null for a blank ID.
		ISessionInfo si =  getLoginSession(clientID);
		
		if (si != null) {
		     env.setClientID(si.getClientID());
		     env.setClientIP(si.getIP());
		     env.setClusterid(si.getClusterID());
		     env.setGuestUserID(si.getGuestUserID());
		     env.setMode(si.getMode());
		     env.setSessionParas(si.getSessionParas());
		     env.setTicketID(si.getTicketID());
		     env.setUserID(si.getOperatorID());
		     env.setRoleIDList(si.getRoleIDList());
		     // Date.toLocaleString depends on the JVM locale, so this format can differ from
		     // ENV_TIME_PATTERN used at login.
		     env.setTime(si.getLoginTime().toLocaleString());
		     // The client ID is also set on the VE, not only on Env.
		     ctx.getVE().setClientID(clientID);
		     return true;
		  } 
		 
		 
		
		 // With no matching session, only the mode is set to 1 and false is returned.
		 // processWithContext does not check this and still runs the runner.
		 env.setMode(1);
		 return false;

	}
	
    public static ISessionInfo getLoginSession(String clientID) throws CommonException {
  	  if (StringUtils.isBlank(clientID)) {
  		return null;
  	  }
  	  // If the desktop provider is missing, this throws before the mobile provider is tried.
  	  ISessionInfoProvider p = getSessionInfoProvider(false);
  	  // A mobile-only session is found on the second lookup. For example, an ID absent from mode 1
  	  // but present in mode 2 returns the mobile session.
  	  ISessionInfo session = p.getSessionInfoMap().get(clientID);
  	  if(session==null){
  		p = getSessionInfoProvider(true);
  		session = p.getSessionInfoMap().get(clientID);
  	  }
		return session;
	}
    
    public static Boolean vaildSession(String clientID) throws CommonException {
    	if (StringUtils.isBlank(clientID)) {
    		return false;
    	}
    	ISessionInfoProvider p = getSessionInfoProvider(false);
    	// Same desktop-then-mobile order as getLoginSession, using contains instead of get.
    	boolean result = p.getSessionInfoMap().contains(clientID);
    	if (!result) {
    		p = getSessionInfoProvider(true);
    	    result = p.getSessionInfoMap().contains(clientID);
    	}
    	return result;
    }

    private static ISessionInfoProvider getSessionInfoProvider(boolean mobile) throws CommonException {
	  ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(mobile ? 2 : 1);
	  if(provider == null){
		  // A missing provider is an error rather than an empty result, and the message names the
		  // mobile or desktop side.
		  throw new CommonException((mobile ? "移动端" : "客户端") + "会话信息提供者为空");
	  }
	  return provider;
	}
    
    public static <T> T processWithContext(String clientID, YigoRunnable<T> runner) throws CommonException {
		DefaultContext context = null;
		try {
			context = ContextBuilder.create();
			// The boolean result is ignored, so an unknown or blank clientID runs the runner with
			// Env in mode 1 and no session data.
			attachSession(context, clientID);
			T result = runner.run(context);
			context.commit();
			return result;
		} catch (Throwable ex) {
			if (context != null) {
				try {
					context.rollback();
				} catch (Throwable e) {
				}
			}
			// Platform CoreExceptions become YigoCommonException, keeping their code and message.
			// Other failures go through the generic wrapper.
			if (ex instanceof CoreException) {
				CoreException coreException = (CoreException) ex;
				throw new YigoCommonException(coreException.getCode(), coreException.getMessage());
			} else {
				throw ExceptionWrapUtils.wrap(ex);
			}
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (Throwable e) {
				}
			}
		}
	}
    
    /**
     * Same transaction and exception handling as the clientID variant, but no session is attached.
     * Env stays as ContextBuilder created it.
     */
    public static <T> T processWithContext(YigoRunnable<T> runner) throws CommonException {
		DefaultContext context = null;
		try {
			context = ContextBuilder.create();
			T result = runner.run(context);
			context.commit();
			return result;
		} catch (Throwable ex) {
			if (context != null) {
				try {
					context.rollback();
				} catch (Throwable e) {
				}
			}
			if (ex instanceof CoreException) {
				CoreException coreException = (CoreException) ex;
				throw new YigoCommonException(coreException.getCode(), coreException.getMessage());
			} else {
				throw ExceptionWrapUtils.wrap(ex);
			}
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (Throwable e) {
				}
			}
		}
	}
    
	/**
	 * Returns the first non-blank client ID found, searching the request attribute, then the
	 * header, then the cookie, then the HTTP session attribute. Returns null if none has it.
	 */
	public static String getSessionClientID() {
		String clientId = null;
		// 从请求属性中取得clientID参数
		ServletRequestAttributes ra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		clientId = (String) ra.getAttribute(CLIENT_ID, RequestAttributes.SCOPE_REQUEST); // request.attributes
		if (StringUtils.isNotBlank(clientId)) {
			logger.debug("从 request attribute `{}` 中获取 ClientID", CLIENT_ID);
			return clientId;
		}

		// 从Header中取得对应的 ClientID 参数
		HttpServletRequest req = ra.getRequest();
		clientId = req.getHeader(CLIENT_ID);
		if (StringUtils.isNotBlank(clientId)) {
			logger.debug("从 request header `{}` 中获取 ClientID", CLIENT_ID);
			return clientId;
		}

		// 从cookie中取得对应的 clientId
		clientId = HttpUtils.getCookieValue(req, CLIENT_ID);
		if (StringUtils.isNotBlank(clientId)) {
			logger.debug("从 cookie `{}` 中获取 ClientID", CLIENT_ID);
			return clientId;
		}

		// 从session中取得对应的 clientId
		HttpSession ses = req.getSession(); // 如果不存在，会自动创建...
		clientId = (String) ses.getAttribute(CLIENT_ID);
		if (StringUtils.isNotBlank(clientId)) {
			logger.debug("从 session attribute `{}` 中获取 ClientID", CLIENT_ID);
			return clientId;
		}
		return null;
	}

}
