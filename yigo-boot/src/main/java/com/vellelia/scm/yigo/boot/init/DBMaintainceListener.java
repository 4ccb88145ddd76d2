/*
 * Startup step that, when the context has a data source, adds data object definitions to the meta
 * factory's data object list and then either brings the database in line or loads system
 * parameters. Fixed system objects come first, then message objects if the meta setting enables
 * messaging, a variant object if the server uses variants, and last one object per provider in the
 * mid setting's schema provider. With generate set, schemas and system data are maintained;
 * otherwise only SysPara is initialised from the DB manager.
 */
package com.vellelia.scm.yigo.boot.init;

import com.vellelia.yes.bpm.schema.BPMSchemaProvider;
import com.vellelia.yes.init.SystemDataMaintance;
import com.vellelia.yes.mid.base.ServerSetting;
import com.vellelia.yes.mid.bgtask.BackgroundTaskTableDataObjectCreator;
import com.vellelia.yes.mid.cmd.config.VariantTableDataObjectCreator;
import com.vellelia.yes.mid.scheduler.QuartzTableDataObjectCreator;
import com.vellelia.yes.mid.schema.DefaultSchemaProvider;
import com.vellelia.yes.mid.schema.maintance.DBMaintanceFactory;
import com.vellelia.yigo.meta.bpm.total.BPMDataObjectCreater;
import com.vellelia.yigo.meta.dataobject.MessageDataObjectCreator;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.dataobject.SystemTableDataObjectCreater;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.midsetting.MetaDataObjectProvider;
import com.vellelia.yigo.meta.midsetting.MetaMidSetting;
import com.vellelia.yigo.meta.midsetting.MetaSchemaProvider;
import com.vellelia.yigo.meta.setting.MetaBPMSetting;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IDataObjectProvider;
import com.vellelia.yigo.mid.para.SysPara;
import com.vellelia.yigo.mid.start.IStartListener;

import java.util.Iterator;

public class DBMaintainceListener implements IStartListener {

    /**
     * Assigned from the meta factory at the start of invoke; addMetaDataObject appends to it, so
     * it must not be called before invoke has set it.
     */
    private MetaDataObjectList dataObjectList = null;

    /**
     * Chosen at construction: true runs schema and system data maintenance, false only loads
     * system parameters.
     */
    private boolean generate;

    public DBMaintainceListener(boolean generate) {
        this.generate = generate;
    }

    @Override
    public void invoke(DefaultContext ctx) throws Throwable {
        // Without a DSN there is no database to work on, so no data objects are registered and no
        // DB step runs.
        if (ctx.getVE().getDSN() == null) {
            return;
        }

        IMetaFactory fc = ctx.getVE().getMetaFactory();

        dataObjectList = ctx.getVE().getMetaFactory().getDataObjectList();

        this.addMetaDataObject(BPMDataObjectCreater.getBPMDataObject(fc));
        this.addMetaDataObject(BPMDataObjectCreater.getWorkitemDataObject());
        this.addMetaDataObject(SystemTableDataObjectCreater.getSystemTableDataObject());
        this.addMetaDataObject(QuartzTableDataObjectCreator.getQuartzTableDataObject());
        this.addMetaDataObject(BackgroundTaskTableDataObjectCreator.getBackgroundTaskTableDataObject());

        MetaSetting metaSetting = ctx.getVE().getMetaFactory().getSetting();
        if (metaSetting != null) {
            if (metaSetting.isMessageEnabled()) {
                this.addMetaDataObject(MessageDataObjectCreator.getProducerMessageDataObject());
                this.addMetaDataObject(MessageDataObjectCreator.getConsumerMessageDataObject());
            }
        }

        if (ServerSetting.getInstance().isUseVariant()) {
            this.addMetaDataObject(VariantTableDataObjectCreator.getVariantTableDataObject());
        }

        // 添加DB设置中的元对象
        MetaMidSetting allMidSetting = fc.getMidSetting();
        if (allMidSetting != null) {
            MetaSchemaProvider schemaProvider = allMidSetting.getSchemaProvider();
            if (schemaProvider != null) {
                Iterator<MetaDataObjectProvider> it = schemaProvider.iterator();
                while (it.hasNext()) {
                    MetaDataObjectProvider p = it.next();
                    String impl = p.getImpl();
                    // Each provider is loaded by class name and built with its no-argument
                    // constructor; the class must implement IDataObjectProvider, and any load,
                    // construction or cast failure propagates out of invoke.
                    Class<?> implClass = Class.forName(impl);
                    IDataObjectProvider ins = (IDataObjectProvider) implClass.newInstance();
                    MetaDataObject dataObject = ins.create(ctx);
                    this.addMetaDataObject(dataObject);
                }
            }
        }

        ServerSetting serverSetting = ServerSetting.getInstance();
        if (generate) {
            // 升级
            MetaSetting solutionSetting = fc.getSetting();
            MetaBPMSetting setting = solutionSetting != null ? solutionSetting.getBPMSetting() : null;
            // BPM schema maintenance runs only when a solution setting exists, its BPM setting
            // exists and that setting records form rights.
            if (setting != null && setting.getRecordFormRights()) {
                DBMaintanceFactory.getInstance().maintance(new BPMSchemaProvider(ctx), ctx.getDBManager());
            }
            // The default schema provider is created once and reused below, so system data is
            // maintained against the same provider whose tables were just maintained.
            DefaultSchemaProvider defaultSchemaProvider = new DefaultSchemaProvider(ctx, serverSetting.getDeploy());
            DBMaintanceFactory.getInstance().maintance(defaultSchemaProvider, ctx.getDBManager());

            SystemDataMaintance sysDataMaintance = new SystemDataMaintance(ctx, defaultSchemaProvider);
            sysDataMaintance.maintain();
        } else {
            // 启动
            SysPara.getInstance().init(ctx.getDBManager());
        }
    }

    /**
     * Wraps a definition in a profile carrying its key, caption and secondary type, and appends it
     * to the list taken in invoke.
     */
    private void addMetaDataObject(MetaDataObject dataObject) {
        MetaDataObjectProfile profile = new MetaDataObjectProfile();
        profile.setKey(dataObject.getKey());
        profile.setDataObject(dataObject);
        profile.setCaption(dataObject.getCaption());
        profile.setSecondaryType(dataObject.getSecondaryType());
        this.dataObjectList.add(profile);
    }
}
