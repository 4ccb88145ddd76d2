package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.yigo.common.exception.CoreException;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.mid.util.ContextBuilder;
import com.vellelia.yigo.struct.env.Env;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SessionUtils {

	private static final Logger logger = LoggerFactory.getLogger(SessionUtils.class);
	
	private static final String CLIENT_ID = "clientID";
	
	/**
	 * Linear scan of all sessions; a key removed between getKeys and get would make get return
	 * null and throw.
	 */
	public static List<String> getSessionIds(boolean isMobile, long userId) throws CommonException {
		List<String> sessionIds = new ArrayList<String>();
		ISessionInfoMap sessionInfoMap = getSessionInfoProvider(isMobile).getSessionInfoMap();
		Set<String> keys = sessionInfoMap.getKeys();
		for (String key : keys) {
			if (sessionInfoMap.get(key).getOperatorID() == userId) {
				sessionIds.add(key);
			}
		}
		return sessionIds;
	}
	
	/**
	 * Copies the stored login's identity into the context env; on no session it sets mode 1 and
	 * leaves the user unset.
	 */
	private static boolean attachSession(DefaultContext ctx, String clientID) throws CommonException {
		
		Env env = ctx.getEnv();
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
		     // toLocaleString formats with the server's default locale and time zone.
		     env.setTime(si.getLoginTime().toLocaleString());
		     ctx.getVE().setClientID(clientID);
		     return true;
		  } 
		 
		 
		
		 env.setMode(1);
		 return false;

	}
	
    /**
     * Desktop sessions are checked first, then mobile, so a clientID present in both resolves to
     * the desktop one.
     */
    public static ISessionInfo getLoginSession(String clientID) throws CommonException {
  	  if (StringUtils.isBlank(clientID)) {
  		return null;
  	  }
  	  ISessionInfoProvider p = getSessionInfoProvider(false);
  	  ISessionInfo session = p.getSessionInfoMap().get(clientID);
  	  if(session==null){
  		p = getSessionInfoProvider(true);
  		session = p.getSessionInfoMap().get(clientID);
  	  }
		return session;
	}
    
    /**
     * Same lookup order as getLoginSession, without loading the session.
     */
    public static Boolean vaildSession(String clientID) throws CommonException {
    	if (StringUtils.isBlank(clientID)) {
    		return false;
    	}
    	ISessionInfoProvider p = getSessionInfoProvider(false);
    	boolean result = p.getSessionInfoMap().contains(clientID);
    	if (!result) {
    		p = getSessionInfoProvider(true);
    	    result = p.getSessionInfoMap().contains(clientID);
    	}
    	return result;
    }

    private static ISessionInfoProvider getSessionInfoProvider(boolean mobile) throws CommonException {
	  // Provider key 2 is mobile and 1 is desktop.
	  ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(mobile ? 2 : 1);
	  if(provider == null){
		  throw new CommonException((mobile ? "移动端" : "客户端") + "会话信息提供者为空");
	  }
	  return provider;
	}
    
    /**
     * Runs the action in a new context bound to the client's session; commits on success, rolls
     * back on any throwable, and always closes.
     */
    public static <T> T processWithContext(String clientID, YigoRunnable<T> runner) throws CommonException {
		DefaultContext context = null;
		try {
			context = ContextBuilder.create();
			// An unknown or blank clientID does not fail here; the action runs with no logged-in
			// user.
			attachSession(context, clientID);
			T result = runner.run(context);
			context.commit();
			return result;
		} catch (Throwable ex) {
			if (context != null) {
				try {
					// Rollback and close errors are swallowed so the original exception is the one
					// rethrown.
					context.rollback();
				} catch (Throwable e) {
				}
			}
			// Core exceptions keep their error code; everything else is wrapped generically.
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
     * Same commit, rollback and close flow, with no session attached to the context.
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
	 * Must run on a request thread, since the request attributes are null elsewhere and the cast
	 * result is dereferenced.
	 */
	public static String getSessionClientID() {
		String clientId = null;
		// 从请求属性中取得clientID参数
		ServletRequestAttributes ra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		// Scope 0 is request scope; lookup order is request attribute, header, cookie, then
		// session.
		clientId = (String) ra.getAttribute(CLIENT_ID, 0); // request.attributes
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
