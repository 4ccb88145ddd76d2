/*
 * At startup, collects the keys of forms and data objects whose project is one of the projects in
 * this node's deploy settings. It records them in the "MatchList" cache as a map from prefixed key
 * to the application name, stored under that name. getFormKeys and getDataObjectKeys each scan the
 * metadata inside a context from SessionUtils, and both filter through getNodeProjects, which
 * fails when no deploy setting exists. When this node is not the default node, it then asks the
 * data process handler to reload the same forms and data objects.
 */
package com.vellelia.scm.cloud.yigo.process.event;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.boot.event.YigoStartupEvent;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.yes.mid.base.ServerSetting;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.meta.deploy.MetaDeployProject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class YigoStartupReloadEvent implements YigoStartupEvent {
    private static final Logger logger = LoggerFactory.getLogger(YigoStartupReloadEvent.class);

    @Override
    public void process(ApplicationContext ctx) throws Throwable {

        String applicationName = SpringContext.getApplicationName();
        ICache<Object> cache = CacheFactory.getInstance().createCache("MatchList");

        List<String> formKeys = this.getFormKeys();
        List<String> dataObjects = this.getDataObjectKeys();
        // Prefixes keep a form and a data object with the same key apart: key "X" in both lists
        // yields "Form_X" and "DataObject_X". A key repeated within one list collapses into one
        // entry.
        Map<String, String> nodes = new HashMap<>();
        for (String key : formKeys) {
            nodes.put("Form_" + key, applicationName);
        }

        for (String key : dataObjects) {
            nodes.put("DataObject_" + key, applicationName);
        }

        cache.put(applicationName, nodes);
        // The default node only records its entries; every other node also reloads its forms and
        // data objects.
        if (!applicationName.equals(CommUtils.getDefaultNodeName())) {
            // Each reload has its own try, so a failed form reload still lets the data object
            // reload run, and errors of any kind are logged rather than ending startup.
            try{
                CommUtils.getDataProcessHandler().reloadForms(formKeys);
            }catch (Throwable e){
                logger.error("缺省节点重新加载表单失败", e);
            }
            try{
                // Data object keys are collected again here instead of reusing the list from the
                // start of the method, so the metadata is scanned a second time.
                List<String>  dataObjectKeys = this.getDataObjectKeys();
                CommUtils.getDataProcessHandler().reloadDataObjects(dataObjectKeys);
            }catch (Throwable e){
                logger.error("缺省节点重新加载数据对象失败", e);
            }

        }

    }

    /**
     * 当前实例需要处理的单据
     */
    private List<String> getFormKeys() throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {

        return SessionUtils.processWithContext(new YigoRunnable<List<String>>() {
            @Override
            public List<String> run(DefaultContext ctx) throws Throwable {
                IMetaFactory metaFactory = ctx.getVE().getMetaFactory();

                List<String> nodeProjects = YigoStartupReloadEvent.this.getNodeProjects();
                List<String> formKeys = new Vector<>();
                MetaFormList metaFormList = metaFactory.getMetaFormList();
                for (int i = 0; i < metaFormList.size(); i++) {
                    MetaFormProfile metaFormProfile = metaFormList.get(i);
                    if (null == metaFormProfile) {
                        continue;
                    }
                    MetaForm metaForm = metaFormProfile.getForm();
                    // A profile without a loaded form falls back to loading it by key from the
                    // meta factory; if that also yields null, the entry is skipped.
                    if (null == metaForm) {
                        metaForm = metaFactory.getMetaForm(metaFormProfile.getKey());
                    }

                    // Forms with no project, or whose project key is not among the node's
                    // projects, are left out.
                    if (null != metaForm && null != metaForm.getProject() && nodeProjects.contains(metaForm.getProject().getKey())) {
                        formKeys.add(metaForm.getKey());
                    }
                }
                return formKeys;
            }
        });
    }

    /**
     * 当前实例需要处理的实体
     */
    private List<String> getDataObjectKeys() throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
        return SessionUtils.processWithContext(new YigoRunnable<List<String>>() {
            @Override
            public List<String> run(DefaultContext ctx) throws Throwable {
                IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
                List<String> nodeProjects = YigoStartupReloadEvent.this.getNodeProjects();
                List<String> dataObjectKeys = new Vector<>();
                MetaDataObjectList dataObjectList = metaFactory.getDataObjectList();
                for (int i = 0; i < dataObjectList.size(); i++) {
                    MetaDataObjectProfile metaDataObjectProfile = dataObjectList.get(i);
                    if (null == metaDataObjectProfile) {
                        continue;
                    }
                    MetaDataObject dataObject = metaDataObjectProfile.getDataObject();
                    // Same fallback and project filter as for forms, applied to data objects.
                    if (null == dataObject) {
                        dataObject = metaFactory.getDataObject(metaDataObjectProfile.getKey());
                    }

                    if (null != dataObject && null != dataObject.getProject() && nodeProjects.contains(dataObject.getProject().getKey())) {
                        dataObjectKeys.add(dataObject.getKey());
                    }
                }
                return dataObjectKeys;
            }
        });
    }


    /**
     * Returns the distinct project keys from the deploy setting in order of first appearance, and
     * throws CommonException naming the application when no deploy setting is present.
     */
    private List<String> getNodeProjects() throws CommonException {
        List<String> nodeProjects = new Vector<>();
        MetaDeploy deploy = ServerSetting.getInstance().getDeploy();
        if (null == deploy) {
            throw new CommonException("应用节点'" + SpringContext.getApplicationName() + "'没有设置'deploy.xml'文件");
        }
        List<MetaDeployProject> metaDeployProjects = deploy.getProjects().getList();
        for (MetaDeployProject metaDeployProject : metaDeployProjects) {
            // The contains check drops repeated project keys, so a project listed twice appears
            // once.
            if (!nodeProjects.contains(metaDeployProject.getKey())) {
                nodeProjects.add(metaDeployProject.getKey());
            }
        }
        return nodeProjects;
    }
}
