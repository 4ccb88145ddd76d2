/*
 * Checks whether a form or data object with a given key exists in a project listed in the node's
 * deployment configuration. Both methods follow the same path inside a session context: read the
 * deploy settings, take the meta factory from the context, then scan the factory's profile list
 * for a matching key. A match counts only if its owning project's key appears among the deployed
 * projects. A missing deploy setting, an empty project list, or an empty form or data object list
 * throws CommonException instead of returning false.
 */
package com.vellelia.scm.yigo.cloud.service.utils;

import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.mid.base.ServerSetting;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.meta.deploy.MetaDeployProject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.intf.IMetaProject;
import com.gitlab.summercattle.commons.aop.context.SpringContext;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ObjectExistsUtils {
	public boolean hasFormObject(String key) throws CommonException {
		// The lambda runs under SessionUtils.processWithContext so that ctx can supply the meta
		// factory used below.
		return SessionUtils.processWithContext((ctx) -> {
			MetaDeploy deploy = ServerSetting.getInstance().getDeploy();
			if (deploy == null) {
				throw new CommonException(
						"应用节点'" + SpringContext.getApplicationName() + "'没有设置'deploy.xml'文件");
			}
			List<MetaDeployProject> metaDeployProjects = deploy.getProjects().getList();
			// Without at least one deployed project no match could ever count, so this case is
			// treated as a configuration error.
			if (metaDeployProjects == null || metaDeployProjects.size() == 0) {
				throw new CommonException(
						"应用节点'" + SpringContext.getApplicationName() + "'的'deploy.xml'文件中没有设置项目");
			}
			boolean has = false;
			IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
			MetaFormList metaFormList = metaFactory.getMetaFormList();
			if (metaFormList == null || metaFormList.size() == 0) {
				throw new CommonException("应用节点'" + SpringContext.getApplicationName() + "'没有Form对象");
			}
			for (int i = 0; i < metaFormList.size(); i++) {
				MetaFormProfile metaFormProfile = metaFormList.get(i);
				if (metaFormProfile != null) {
					MetaForm metaForm = metaFormProfile.getForm();
					// A profile may not carry its loaded form, so the form is fetched from the
					// factory by the profile's key.
					if (metaForm == null) {
						metaForm = metaFactory.getMetaForm(metaFormProfile.getKey());
					}
					if (null != metaForm && metaForm.getKey().equals(key)) {
						IMetaProject metaProject = metaForm.getProject();
						if (metaProject != null) {
							// Each key match overwrites has, and the scan stops only when it
							// becomes true. For example, if key "A" belongs to project P1 but only
							// P2 is deployed, has becomes false and the scan continues, so a later
							// entry for "A" in P2 can still yield true.
							has = metaDeployProjects.stream()
									.anyMatch(p -> p.getKey().equals(metaProject.getKey()));
							if (has) {
								break;
							}
						}
					}
				}
			}
			return has;
		});
	}

	/**
	 * Same steps as hasFormObject, applied to the data object list.
	 */
	public boolean hasDataObject(String key) throws CommonException {
		return SessionUtils.processWithContext((ctx) -> {
			MetaDeploy deploy = ServerSetting.getInstance().getDeploy();
			if (deploy == null) {
				throw new CommonException(
						"应用节点'" + SpringContext.getApplicationName() + "'没有设置'deploy.xml'文件");
			}
			List<MetaDeployProject> metaDeployProjects = deploy.getProjects().getList();
			if (metaDeployProjects == null || metaDeployProjects.size() == 0) {
				throw new CommonException(
						"应用节点'" + SpringContext.getApplicationName() + "'的'deploy.xml'文件中没有设置项目");
			}
			boolean has = false;
			IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
			MetaDataObjectList dataObjectList = metaFactory.getDataObjectList();
			if (dataObjectList == null || dataObjectList.size() == 0) {
				throw new CommonException("应用节点'" + SpringContext.getApplicationName() + "'没有数据对象");
			}
			for (int i = 0; i < dataObjectList.size(); i++) {
				MetaDataObjectProfile metaDataObjectProfile = dataObjectList.get(i);
				if (metaDataObjectProfile != null) {
					MetaDataObject dataObject = metaDataObjectProfile.getDataObject();
					if (dataObject == null) {
						// Falls back to loading by key when the profile holds no data object.
						dataObject = metaFactory.getDataObject(metaDataObjectProfile.getKey());
					}
					if (dataObject != null && dataObject.getKey().equals(key)) {
						IMetaProject metaProject = dataObject.getProject();
						if (metaProject != null) {
							has = metaDeployProjects.stream()
									.anyMatch(p -> p.getKey().equals(metaProject.getKey()));
							if (has) {
								break;
							}
						}
					}
				}
			}
			return has;
		});
	}
}
