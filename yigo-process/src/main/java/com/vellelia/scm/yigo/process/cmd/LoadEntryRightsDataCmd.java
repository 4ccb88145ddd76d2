/*
 * Loads the entry rights of one operator or one role for the rights-setting screen and returns
 * them with every rights key prefixed by an app key. The app key is the solution key unless the
 * Spring application name is non-blank, in which case the application name is used.
 */
package com.vellelia.scm.yigo.process.cmd;

import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.process.annotation.CustomCmdInfo;
import com.vellelia.yes.mid.rights.IRightsProxy;
import com.vellelia.yes.mid.rights.MidRightsProxyFactory;
import com.vellelia.yes.struct.rights.EntryRights;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@CustomCmdInfo(serviceId = "SetRights/LoadEntryRightsData/")
public class LoadEntryRightsDataCmd implements ICustomCmd {

	@Override
	public Object doCmd(IServiceContext context, Map<String, Object> paraMap) throws Throwable {
		DefaultContext defaultContext = (DefaultContext) context;
		IMetaFactory metaFactory = defaultContext.getVE().getMetaFactory();
		String appKey = metaFactory.getSolution().getKey();
		String applicationName = SpringContext.getApplicationName();
		if (StringUtils.isNotBlank(applicationName)) {
			appKey = applicationName;
		}
		// A positive operatorID selects operator rights and otherwise roleID is used; for example,
		// operatorID 0 with roleID 7 loads the rights of role 7.
		long operatorID = TypeConvertor.toLong(paraMap.get("operatorID"));
		long roleID = TypeConvertor.toLong(paraMap.get("roleID"));

		EntryRights entryRights = this.getLocalEntryRights(defaultContext, operatorID, roleID);
		// 在每个权限项前加上appKey
		for (int i = 0; i < entryRights.getRightsList().size(); i++) {
			// Entries are rewritten in place, so "Proj/A" becomes appKey + "/Proj/A".
			String entryKey = entryRights.getRightsList().get(i);
			entryKey = appKey + "/" + entryKey;
			entryRights.getRightsList().set(i, entryKey);
		}
		return entryRights;
	}

	private EntryRights getLocalEntryRights(DefaultContext defaultContext, long operatorID, long roleID)
			throws Throwable {
		EntryRights result = new EntryRights();
		IRightsProxy iRightsProxy = this.getRightsProxy(defaultContext, operatorID, roleID);
		long id = operatorID > 0l ? operatorID : roleID;

		// The proxy's result is turned into an EntryRights through a round trip via JSON.
		result.fromJSON(iRightsProxy.loadEntryRights(id).toJSON());
		return result;
	}

	private IRightsProxy getRightsProxy(DefaultContext defaultContext, long operatorID, long roleID) {
		// 加载权限，判断当前处于用户设置还是角色设置
		IRightsProxy iRightsProxy;
		// The proxy type uses the same operatorID > 0 test as the id chosen in
		// getLocalEntryRights, so the two stay paired.
		if (operatorID > 0l)
			iRightsProxy = MidRightsProxyFactory.getInstance().createOperatorRightsProxy(defaultContext);
		else
			iRightsProxy = MidRightsProxyFactory.getInstance().createRoleRightsProxy(defaultContext);
		return iRightsProxy;
	}
}
