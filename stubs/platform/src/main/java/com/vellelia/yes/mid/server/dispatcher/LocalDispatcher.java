// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.server.dispatcher;

import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yes.mid.server.ServiceRequest;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.mid.base.SessionException;
import com.vellelia.yigo.mid.server.IServiceResponse;
import com.vellelia.yigo.mid.server.dispatcher.IServiceDispatcher;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.mid.service.IServiceProvider;
import com.vellelia.yigo.mid.service.provider.ServiceProviderFactory;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.struct.env.Env;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one request in its context: the caller's session is attached (required unless the service
 * says otherwise), the filter is told before, after, on error and at the end, the custom command
 * (or else the service) runs, and the context commits on success, rolls back on failure and is
 * closed. The result is wrapped as the client protocol returns it (see ServiceResults).
 */
public class LocalDispatcher {

	private DefaultMidVEFactory veFactory;

	private IServiceContext serviceContext;

	private IServiceFilter filter;

	private ICustomCmd customCmd;

	public void setVEFactory(DefaultMidVEFactory veFactory) {
		this.veFactory = veFactory;
	}

	public void setServiceContext(IServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	public void setFilter(IServiceFilter filter) {
		this.filter = filter;
	}

	public void setCustomCmd(ICustomCmd customCmd) {
		this.customCmd = customCmd;
	}

	public Object process(ServiceRequest request) throws Throwable {
		StringHashMap<Object> args = request.getParameterMap();
		String service = TypeConvertor.toString(args.get("service"));
		String cmd = TypeConvertor.toString(args.get("cmd"));
		IServiceProvider<IServiceContext> provider = ServiceProviderFactory.getPrototype(service, veFactory);
		if (provider == null) {
			throw new MidCoreException(103, "服务'" + service + "'不存在");
		}
		IServiceContext ctx = serviceContext != null ? serviceContext : provider.newServiceContext(veFactory);
		// a service that runs on another node is handed to that node's dispatcher
		IServiceDispatcher route = ServiceDispatcherFactory.getInstance().create(provider.getServiceId(ctx, cmd, args), args);
		if (route != null) {
			Object[] outcome = new Object[2];
			route.processService(request, new IServiceResponse() {

				@Override
				public void setResult(Object result) {
					outcome[0] = result;
				}

				@Override
				public void setException(Throwable exception) {
					outcome[1] = exception;
				}
			});
			if (outcome[1] != null) {
				throw (Throwable) outcome[1];
			}
			// the other node answers with the JSON text of its result
			String text = outcome[0] == null ? null : outcome[0].toString().trim();
			return text == null ? null : text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		}
		if (!attachSession(ctx.getEnv()) && provider.isNeedSession()) {
			throw new SessionException("会话已经无效");
		}
		try {
			if (filter != null) {
				filter.checkSecurity(ctx, args);
				filter.preProcess(ctx, args);
			}
			Object result = customCmd != null ? customCmd.doCmd(ctx, args) : provider.process(ctx, cmd, args);
			result = ServiceResults.wrap(result);
			ctx.commit();
			if (filter != null) {
				filter.postProcess(ctx, args);
			}
			return result;
		} catch (Throwable e) {
			ctx.rollback();
			if (filter != null) {
				filter.errorProcess(ctx, args, e);
			}
			throw e;
		} finally {
			if (filter != null) {
				filter.finalProcess(ctx, args);
			}
			ctx.close();
		}
	}

	/**
	 * Copies the identity of the env's session (desktop, then mobile) into the env.
	 */
	static boolean attachSession(Env env) {
		String clientID = env.getClientID();
		if (clientID == null || clientID.isEmpty()) {
			return false;
		}
		for (int type : new int[] { 1, 2 }) {
			ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(type);
			ISessionInfo si = provider == null ? null : provider.getSessionInfoMap().get(clientID);
			if (si != null) {
				env.setUserID(si.getOperatorID());
				env.setMode(si.getMode());
				env.setSessionParas(si.getSessionParas());
				env.setRoleIDList(si.getRoleIDList());
				return true;
			}
		}
		return false;
	}
}
