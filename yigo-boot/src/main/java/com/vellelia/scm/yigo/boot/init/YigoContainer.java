/*
 * Boots a metadata-driven application runtime inside a Spring application and later tears it down.
 * start() first gives the Spring "dataSource" bean to a matching connection factory and prepares a
 * temporary directory. It then swaps the thread's context class loader for a MockClassLoader.
 * Under that loader, initYigo() reads the core, server, variant, DSN and solution properties into
 * static settings through initSetting. It then installs global factories and caches, runs database
 * maintenance, start listeners, Quartz jobs and background tasks, with commits between the steps.
 * After the loader is restored, each YigoStartupEvent subtype found on the classpath runs against
 * the Spring context, and stop() later shuts down Ehcache and Quartz and deletes temporary files.
 * State passes through static singletons and the fields startWithDSN, listeners and tempPath, so
 * initSetting must run before anything that reads SvrInfo, CoreSetting or ServerSetting.
 */
package com.vellelia.scm.yigo.boot.init;

import com.vellelia.scm.yigo.boot.event.YigoStartupEvent;
import com.vellelia.scm.yigo.boot.mock.MockClassLoader;
import com.vellelia.scm.yigo.boot.utils.YigoPropPrepare;
import com.vellelia.scm.yigo.datasource.DruidConnectionFactory;
import com.vellelia.scm.yigo.datasource.GeneralConnectionFactory;
import com.vellelia.scm.yigo.datasource.HikariConnectionFactory;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.base.MidAppException;
import com.vellelia.yes.bpm.BPMMidFunction.BPMMidFunctionProvider;
import com.vellelia.yes.bpm.schema.BPMSchemaProxyFactory;
import com.vellelia.yes.bpm.schema.DefaultBPMSchemaProxyFactory;
import com.vellelia.yes.bpm.service.BPMDataMigrationFactory;
import com.vellelia.yes.bpm.service.KillInstancesFactory;
import com.vellelia.yes.bpm.service.LoadBPMFactory;
import com.vellelia.yes.bpm.service.SaveBPMDataMapFactory;
import com.vellelia.yes.bpm.timer.EvictExpiredDelegateJob;
import com.vellelia.yes.bpm.timer.ExecTimeoutItemJob;
import com.vellelia.yes.common.encrypt.RSA;
import com.vellelia.yes.common.log.ILogSvr;
import com.vellelia.yes.common.log.LogSvr;
import com.vellelia.yes.common.util.Base64;
import com.vellelia.yes.common.util.ReflectUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yes.datamap.function.DocumentFunctionProvider;
import com.vellelia.yes.design.function.DesignMidFunctionProvider;
import com.vellelia.yes.dsn.DefaultDSNFactory;
import com.vellelia.yes.excel.parser.ExcelMidFunctionProvider;
import com.vellelia.yes.i18n.StringTable;
import com.vellelia.yes.log.NullLogSvr;
import com.vellelia.yes.log.log4j.LogSvrImpl;
import com.vellelia.yes.meta.persist.dom.deploy.MetaDeployLoad;
import com.vellelia.yes.mid.auth.cache.simple.MobileSessionInfoProvider;
import com.vellelia.yes.mid.auth.cache.simple.SimpleSessionInfoProvider;
import com.vellelia.yes.mid.auth.cache.simple.TempSessionInfoProvider;
import com.vellelia.yes.mid.backgroundtask.BackgroundTask;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yes.mid.base.DBDSNItem;
import com.vellelia.yes.mid.base.DSNItem;
import com.vellelia.yes.mid.base.DSNItemCollection;
import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yes.mid.base.MidGlobalEnv;
import com.vellelia.yes.mid.base.ServerSetting;
import com.vellelia.yes.mid.base.SvrInfo;
import com.vellelia.yes.mid.base.VariantSetting;
import com.vellelia.yes.mid.dict.DictCacheProxyFactory;
import com.vellelia.yes.mid.dict.DictMaintainScheduleJob;
import com.vellelia.yes.mid.dict.DictTreeServiceProxyFactory;
import com.vellelia.yes.mid.dict.MidDictItemCacheFactory;
import com.vellelia.yes.mid.dict.proxy.MidDictCacheProxyFactory;
import com.vellelia.yes.mid.dict.proxy.MidDictTreeServiceProxyFactory;
import com.vellelia.yes.mid.dsn.DSNFactory;
import com.vellelia.yes.mid.ehcache.EHCacheFactory;
import com.vellelia.yes.mid.function.MidFunctionProvider;
import com.vellelia.yes.mid.hotdeploy.MidEnvManager;
import com.vellelia.yes.mid.hotdeploy.MidGlobalEnvState;
import com.vellelia.yes.mid.hotdeploy.MidPluginManager;
import com.vellelia.yes.mid.module.ServiceModuleManager;
import com.vellelia.yes.mid.parser.MidFunctionImplMap;
import com.vellelia.yes.mid.redis.RedisCacheFactory;
import com.vellelia.yes.mid.right.FormRightsProxyFactory;
import com.vellelia.yes.mid.rights.MidUserRightsFactory;
import com.vellelia.yes.mid.rights.RightsProviderFactory;
import com.vellelia.yes.mid.scheduler.QuartzManager;
import com.vellelia.yes.mid.scheduler.job.EvictExpiredSessionJob;
import com.vellelia.yes.mid.scheduler.job.EvictExpiredSessionTokenJob;
import com.vellelia.yes.mid.schemamgr.MidSchemaCheckFactory;
import com.vellelia.yes.mid.schemamgr.MidSchemaCreateFactory;
import com.vellelia.yes.mid.schemamgr.SchemaCheckFactory;
import com.vellelia.yes.mid.schemamgr.SchemaCreateFactory;
import com.vellelia.yes.mid.service.MidProcessFlowHandler;
import com.vellelia.yes.mid.service.datamap.DataMapLogicCheckFactory;
import com.vellelia.yes.mid.servlet.provider.ServiceProvider;
import com.vellelia.yes.mid.session.AccountLockoutInfoProvider;
import com.vellelia.yes.mid.session.IAccountLockoutInfoMap;
import com.vellelia.yes.mid.simple.SimpleCacheFactory;
import com.vellelia.yes.mid.util.PropertyUtil;
import com.vellelia.yes.rights.DefaultFormRightsProxyFactory;
import com.vellelia.yes.struct.document.DocumentFunctionMap;
import com.vellelia.yes.tools.dic.item.DictItemCacheFactory;
import com.vellelia.yes.tools.env.ResolverProfile;
import com.vellelia.yes.tools.util.ReflectHelper;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.common.util.SimpleStringFormat;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaExtStartListener;
import com.vellelia.yigo.meta.enhance.MetaStartListener;
import com.vellelia.yigo.meta.factory.FileResourceResolver;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.meta.setting.MetaBPMSetting;
import com.vellelia.yigo.meta.setting.MetaIOProvider;
import com.vellelia.yigo.meta.setting.MetaIOService;
import com.vellelia.yigo.meta.setting.MetaSession;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.meta.setting.MetaSimpleSetting;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.DBType;
import com.vellelia.yigo.mid.document.io.DocumentIOFactory;
import com.vellelia.yigo.mid.document.io.IOFactory;
import com.vellelia.yigo.mid.service.provider.ServiceProviderFactory;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionCacheFactory;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigo.mid.start.IStartListener;
import com.vellelia.yigo.mid.util.MD5Generator;
import com.vellelia.yigo.session.EHSessionCacheFactory;
import com.vellelia.yigo.session.RedisSessionCacheFactory;
import com.vellelia.yigo.session.SimpleSessionCacheFactory;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import net.sf.ehcache.CacheManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.http.fileupload.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose public start() and stop() are called by its owner; stop() relies on tempPath
 * and on the cache names that start() recorded in SvrInfo.
 */
@Component
public class YigoContainer {

    /**
     * Used only for the debug line written as each startup event runs; everything else logs
     * through LogSvr.
     */
    private static final Logger logger = LoggerFactory.getLogger(YigoContainer.class);

    /**
     * Bean name looked up by initDataSource; a pool registered under any other name is not given
     * to a connection factory.
     */
    private static final String DATA_SOURCE_NAME = "dataSource";

    /**
     * Set from YigoPropPrepare.prepare in start(), where the MockClassLoader resolves resources
     * against it; stop() deletes the directory recursively. It stays null until start() runs, and
     * stop() checks for that through its blank test.
     */
    private String tempPath;

    @Autowired
    private ConfigurableApplicationContext context;
    /**
     * Passed to DBMaintainceListener during initYigo; true when the property yigo.server.generate
     * is absent.
     */
    @Value("${yigo.server.generate:true}")
    private boolean generate;
    /**
     * When false, midQuartzStart is skipped in initYigo and QuartzManager is not shut down in
     * stop(); true when the property is absent.
     */
    @Value("${yigo.quartz.enabled:true}")
    private boolean quartzEnabled;

    /**
     * Start listeners created from the enhance metadata in initYigo and run in insertion order by
     * doStartListener, all sharing the one startup context.
     */
    private ArrayList<IStartListener> listeners = new ArrayList<>();
    /**
     * Cleared by initSetting when core.properties gives no DSN list; while false, doStartListener
     * and midQuartzStart return at once, so neither start hooks nor scheduled jobs run.
     */
    private boolean startWithDSN = true;

    /**
     * Runs the whole startup. Any Throwable from initialization is logged and rethrown unchanged,
     * so the caller sees the original error, and startup events only run after everything before
     * them succeeded.
     */
    public void start() throws Throwable {

        // Runs before the class loader swap, so the connection factories receive the pool that
        // Spring built with the application's own loader.
        initDataSource();

        // An empty result aborts startup before the context class loader is touched.
        tempPath = YigoPropPrepare.prepare(context);
        if (StringUtils.isEmpty(tempPath)) {
            throw new CommonException("Yigo启动的临时目录不存在");
        }
        // Kept so the finally block can restore it even when initialization throws.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {

            // 设置当前线程classloader
            Thread.currentThread().setContextClassLoader(new MockClassLoader(oldClassLoader, tempPath));

            // Resolved through the MockClassLoader; without a core.properties resource startup
            // stops with "missing core".
            URL url = Thread.currentThread().getContextClassLoader().getResource("core.properties");
            if (url == null) {
                throw new CommonRuntimeException("missing core");
            }
            // Decoding turns escapes such as %20 in the URL path back into file-system characters.
            // The work directory keeps its trailing slash: /srv/app/conf/core.properties gives
            // /srv/app/conf/, and later code appends names like deploy.xml, dsn.pkl and
            // session.pkl to it directly.
            String urlStr = URLDecoder.decode(url.getPath(), "UTF-8");
            SvrInfo.setWorkDir(urlStr.substring(0, urlStr.lastIndexOf('/') + 1));

            // Everything from here to registerModule runs under the MockClassLoader.
            initYigo();

            // 生成服务端配置的MD5
            String solutionPath = CoreSetting.getInstance().getSolutionPath();
            File solutionPathFile = new File(solutionPath);
            // The server configuration MD5 is generated only when the solution directory exists on
            // disk. It runs inside a context supplied by SessionUtils so that it can use that
            // context's meta factory.
            if (solutionPathFile.exists()) {
                SessionUtils.processWithContext((ctx) -> {
                    MD5Generator.generateServerConfigMD5(solutionPath, ctx.getVE().getMetaFactory());
                    return null;
                });
            }

            // Both registration steps run after initYigo, because they need the global environment
            // that it installs.
            registerServiceProvider();

            registerModule();

            LogSvr.getInstance().info("System initialize sucessfully.");
        } catch (Throwable e) {
            // By this point LogSvr is either the logger chosen from LOGSVR or the NullLogSvr
            // installed at the start of initSetting.
            LogSvr.getInstance().error("System initialize failed.", e);
            throw e;
        } finally {
            // 恢复当前线程classloader
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }

        // 处理启动事件
        processYigoStartupEvents(this.context);
    }


    /**
     * Builds the runtime in a fixed order. First come the settings and the global environment,
     * then function providers and proxy factories, then start listeners from the enhance metadata.
     * Inside one DefaultContext follow parameter tables, entity preload, app and session caches,
     * session and lockout settings, database maintenance, start listeners, process-flow hooks,
     * Quartz and background tasks. Commits follow maintenance, the listeners and the background
     * tasks, so each of those steps writes its changes before the next begins.
     */
    @SuppressWarnings("deprecation")
    private void initYigo() throws Throwable {
        // Must come first: it installs MidGlobalEnv and DSNFactory and records the cache names
        // that the rest of this method reads.
        initSetting();

        // Providers are registered on the shared MidFunctionImplMap and DocumentFunctionMap
        // singletons before any context is created.
        MidFunctionImplMap.getMidInstance().regFunctionProvider(new MidFunctionProvider());
        MidFunctionImplMap.getMidInstance().regFunctionProvider(new DesignMidFunctionProvider());
        MidFunctionImplMap.getMidInstance().regFunctionProvider(new ExcelMidFunctionProvider());
        DocumentFunctionMap.getDataTableInstance().regFunctionProvider(new DocumentFunctionProvider());

        // 设置字典缓存
        DictItemCacheFactory.setInstance(new MidDictItemCacheFactory());

        // 用户权限的工厂
        RightsProviderFactory.setInstance(new MidUserRightsFactory());

        FormRightsProxyFactory.setInstance(new DefaultFormRightsProxyFactory());

        BPMSchemaProxyFactory.setInstance(new DefaultBPMSchemaProxyFactory());

        DictTreeServiceProxyFactory.setInstance(new MidDictTreeServiceProxyFactory());

        DictCacheProxyFactory.setInstance(new MidDictCacheProxyFactory());

        MidFunctionImplMap.getMidInstance().regFunctionProvider(new BPMMidFunctionProvider());

        SchemaCreateFactory.setInstance(new MidSchemaCreateFactory());
        SchemaCheckFactory.setInstance(new MidSchemaCheckFactory());

        // The enhance object is fetched with an empty key. Each start listener class named there
        // is created through the plugins class loader, so classes deployed as plugins can be
        // found, and is kept in listeners until doStartListener runs it.
        MidGlobalEnv midEnv = MidGlobalEnv.getInstance();
        MetaEnhance enhance = midEnv.getMetaFactory().getEnhance("");
        if (enhance != null) {
            MetaExtStartListener startListeners = enhance.getStartListener();
            if (startListeners != null) {
                for (int i = 0; i < startListeners.size(); ++i) {
                    MetaStartListener startListener = startListeners.get(i);
                    String startListenerImpl = startListener.getImpl();
                    IStartListener listener = (IStartListener) ReflectHelper
                            .newInstanceByClassLoader(midEnv.getPluginsClassLoader(), startListenerImpl);
                    listeners.add(listener);
                }
            }
        }

        // A single context backs every remaining step; the finally block closes it whether startup
        // succeeds or fails.
        DefaultMidVEFactory veFactory = new DefaultMidVEFactory();
        // The context's VE supplies the meta factory used for the rest of this method.
        DefaultContext context = new DefaultContext(veFactory.createVE());
        try {
            IMetaFactory metaFactory = context.getVE().getMetaFactory();
            // Parameter tables and entity definitions are loaded before the caches are built.
            metaFactory.initParaTable();
            metaFactory.preLoadEntity();

            // init app cace
            String cacheName = SvrInfo.getCacheName();
            // cacheName was lower-cased by initSetting, so only ehcache, redis or simple pass; any
            // other name throws here and aborts startup.
            initCacheFactory(cacheName, metaFactory);

            // init session cache
            String sessionCacheName = SvrInfo.getSessionCacheName();
            initSessionCacheFactory(sessionCacheName, metaFactory);

            // 设置字典缓存
            DictItemCacheFactory.setInstance(new MidDictItemCacheFactory());

            // 用户权限的工厂
            RightsProviderFactory.setInstance(new MidUserRightsFactory());

            // The dictionary, rights, form rights, BPM schema and dictionary tree factories and
            // the BPM function provider are set again here, after the cache factories exist, in
            // addition to the calls made before this context was created.
            FormRightsProxyFactory.setInstance(new DefaultFormRightsProxyFactory());

            BPMSchemaProxyFactory.setInstance(new DefaultBPMSchemaProxyFactory());

            DictTreeServiceProxyFactory.setInstance(new MidDictTreeServiceProxyFactory());

            MidFunctionImplMap.getMidInstance().regFunctionProvider(new BPMMidFunctionProvider());

            // 初始化会话缓存用到的信息
            initSessionCacheInfo(metaFactory);

            // 初始化账号锁定用到的信息
            initAccountLockoutInfo(metaFactory);

            // 数据库运维
            DBMaintainceListener dbMaintain = new DBMaintainceListener(this.generate);
            // The generate flag from yigo.server.generate goes to the maintenance listener, which
            // works inside the startup context; the commit writes its changes before any start
            // hook runs.
            dbMaintain.invoke(context);
            context.commit();

            // 启动启动钩子
            doStartListener(context);
            // Writes the start hooks' changes before process-flow hooks and jobs are set up.
            context.commit();

            // Registers the pre and post processing steps for data commands on the global
            // MidProcessFlowHandler.
            midProcessInit();

            // Jobs are only scheduled when yigo.quartz.enabled is true. The Master flag read from
            // server.properties then decides inside midQuartzStart whether the session, token,
            // dictionary and BPM jobs are added.
            if (this.quartzEnabled) {
                ServerSetting setting = ServerSetting.getInstance();
                midQuartzStart(context, setting.isMaster());
            }

            // 执行后台任务表数据
            doBackgroundTask(context);
            // Writes whatever the background tasks changed.
            context.commit();

        } catch (Throwable e) {
            // On any failure the global meta factory is cleared before rethrowing, so later
            // lookups do not find a partly built one.
            MetaFactory.setGlobalInstance(null);
            throw e;
        } finally {
            context.close();
        }
    }


    /**
     * Undoes start in outline. Ehcache managers are shut down when either the app or the session
     * cache name is ehcache, and Quartz is shut down when enabled. Plugin temporary files are
     * deleted, then the temporary directory. The cache names come from SvrInfo, so they are those
     * that initSetting recorded. A failure while deleting propagates as the declared Throwable.
     */
    public void stop() throws Throwable {
        if ("ehcache".equals(SvrInfo.getCacheName()) || "ehcache".equals(SvrInfo.getSessionCacheName())) {
            // 关闭所有使用的ehcache
            List<CacheManager> cacheManagers = CacheManager.ALL_CACHE_MANAGERS;
            // CacheManager.ALL_CACHE_MANAGERS is Ehcache's static list of every manager created in
            // the JVM, so this shuts down all of them, not only the ones created here.
            for (CacheManager cacheManager : cacheManagers) {
                cacheManager.shutdown();
            }
        }
        if (this.quartzEnabled) {
            // 关闭quartz
            QuartzManager.getInstance().shutdown();
        }
        // 删除临时文件
        MidPluginManager.deleteTmp();

        // Blank when start() never ran or failed before the path was prepared; then nothing is
        // deleted.
        if (StringUtils.isNotBlank(this.tempPath)) {
            File file = new File(this.tempPath);
            // deleteDirectory removes the folder together with its contents.
            if (file.exists()) {
                FileUtils.deleteDirectory(file);
            }
        }
        LogSvr.getInstance().info("System shutdown sucessfully.");
    }

    /**
     * Gives the Spring bean named "dataSource" to the connection factory that matches its concrete
     * class: HikariDataSource goes to HikariConnectionFactory, either Druid wrapper to
     * DruidConnectionFactory, and ShardingSphereDataSource to GeneralConnectionFactory. Any other
     * class, or no such bean, leaves all three unset. Because matching uses class-name strings,
     * none of these pool classes has to be on the classpath for this code to load.
     */
    private void initDataSource() {
        if (this.context.containsBean(DATA_SOURCE_NAME)) {
            DataSource dataSource = (DataSource) this.context.getBean(DATA_SOURCE_NAME);
            if ("com.zaxxer.hikari.HikariDataSource".equals(dataSource.getClass().getName())) {
                HikariConnectionFactory.setDataSource(dataSource);
            } else if ("com.gitlab.summercattle.commons.db.datasource.druid.DruidDataSourceWrapper"
                    .equals(dataSource.getClass().getName())
                    || "com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceWrapper"
                    .equals(dataSource.getClass().getName())) {
                DruidConnectionFactory.setDataSource(dataSource);
            } else if ("org.apache.shardingsphere.driver.jdbc.core.datasource.ShardingSphereDataSource"
                    .equals(dataSource.getClass().getName())) {
                GeneralConnectionFactory.setDataSource(dataSource);
            }
        }
    }

    /**
     * Finds every subtype of YigoStartupEvent, creates each through ClassUtils.instance and passes
     * it the Spring context. Events run in the iteration order of the returned set. The first
     * event that throws ends the forEach, so later events do not run, and its error reaches
     * start() as a runtime exception.
     */
    private void processYigoStartupEvents(ConfigurableApplicationContext context) {
        Set<Class<? extends YigoStartupEvent>> startupEventClasses = ClassUtils.getSubTypesOf(YigoStartupEvent.class);
        startupEventClasses.stream().forEach((item) -> {
            try {
                YigoStartupEvent startupEvent = ClassUtils.instance(item);
                logger.debug("处理启动事件类:" + item.getName());
                startupEvent.process(context);
            } catch (Throwable e) {
                // wrapRuntime lets a checked Throwable leave the lambda, which may not throw
                // checked exceptions.
                throw ExceptionWrapUtils.wrapRuntime(e);
            }
        });
    }

    /**
     * Publishes the services listed by ServiceProvider to the shared ServiceProviderFactory.
     */
    private void registerServiceProvider() {
        ServiceProviderFactory.registerProvider(ServiceProvider.getServices());
    }

    /**
     * A fresh ServiceModuleManager is created and initialized on each call; nothing keeps a
     * reference to it here.
     */
    private void registerModule() {
        ServiceModuleManager serviceModuleManager = new ServiceModuleManager();
        serviceModuleManager.init();
    }


    /**
     * Reads core.properties, server.properties, variant.properties and the solution and DSN files
     * into CoreSetting, ServerSetting, VariantSetting and SvrInfo. It then creates the DSN factory
     * and the global environment and loads deploy.xml and custom IO providers.
     * PropertyResourceBundle.getString throws MissingResourceException for an absent key, so keys
     * read without a containsKey check are required, such as EncryptDSN, FileSessionPKL and Master
     * in server.properties. That exception is logged as "missing core" and rethrown.
     */
    @SuppressWarnings("resource")
    private void initSetting() throws Throwable {
        // Log output is discarded until the LOGSVR setting installs a real logger, so messages
        // written before that point are lost.
        LogSvr.setInstance(new NullLogSvr());
        CoreSetting coreSetting = CoreSetting.getInstance();
        ServerSetting serverSetting = ServerSetting.getInstance();
        try {
            PropertyResourceBundle coreBundle;
            // The stream is closed by try-with-resources as soon as the bundle has been built from
            // it.
            try (FileInputStream is1 = PropertyUtil.readProperties("core.properties")) {
                coreBundle = new PropertyResourceBundle(is1);
            }
            // A SolutionPath of /data//sol is stored as /data/sol. PluginsPath defaults to the raw
            // solution path, the platform separator and Enhance, e.g. /data/sol/Enhance on Unix. A
            // non-blank PluginsPath value replaces that default, and the chosen value also has //
            // collapsed.
            if (coreBundle.containsKey("SolutionPath")) {
                String solutionPath = coreBundle.getString("SolutionPath").trim();
                coreSetting.setSolutionPath(solutionPath.replaceAll("//", "/"));
                String pluginsPath = solutionPath + File.separatorChar + "Enhance";
                if (coreBundle.containsKey("PluginsPath")) {
                    String s = coreBundle.getString("PluginsPath").trim();
                    if (StringUtils.isNotBlank(s)) {
                        pluginsPath = s;
                    }
                }
                coreSetting.setPluginsSourcePath(pluginsPath.replace("//", "/"));
            }
            String logSvrImpl = null;
            if (coreBundle.containsKey("LOGSVR")) {
                logSvrImpl = coreBundle.getString("LOGSVR");
            }
            // A value containing a dot is taken as a class name and instantiated by reflection;
            // the word log4j in any case selects LogSvrImpl.
            if (StringUtils.isNotBlank(logSvrImpl)) {
                ILogSvr logSvrInstance = null;
                if (logSvrImpl.indexOf(".") != -1) {
                    logSvrInstance = (ILogSvr) ReflectUtil.newInstance(logSvrImpl);
                } else if ("log4j".equalsIgnoreCase(logSvrImpl)) {
                    logSvrInstance = new LogSvrImpl();
                }
                LogSvr.setInstance(logSvrInstance);
            }
            if (coreBundle.containsKey("DEFAULTAPP")) {
                String appKey = coreBundle.getString("DEFAULTAPP");
                coreSetting.setAppKey(appKey);
            }
            if (coreBundle.containsKey("APPID")) {
                String appID = coreBundle.getString("APPID");
                coreSetting.setAppID(appID);
            }
            // SOLUTIONS names the solution profiles that dealwithSolutions loads from their own
            // properties files.
            if (coreBundle.containsKey("SOLUTIONS")) {
                dealwithSolutions(coreBundle, coreSetting);
            }
            if (coreBundle.containsKey("DictMatchUpper")) {
                // Parsed with TypeConvertor.toBoolean, while most flags in this method compare the
                // text with true or false directly.
                boolean dictMatchUpper = TypeConvertor.toBoolean(coreBundle.getString("DictMatchUpper"));
                coreSetting.setDictMatchUpper(dictMatchUpper);
            }

            // First message to reach the configured logger; its text is the StringTable entry
            // SysInit.
            LogSvr.getInstance().info(StringTable.getString(null, "", "SysInit"));

            // 读取server.properties文件中的配置信息
            try (FileInputStream is = PropertyUtil.readProperties("server.properties");) {
                PropertyResourceBundle bundle = null;
                // A null stream leaves bundle null and skips the whole server.properties block, so
                // every server setting keeps its prior value.
                if (is != null) {
                    bundle = new PropertyResourceBundle(is);
                }
                if (null != bundle) {
                    // 处理是否加密密钥字符串
                    String s = bundle.getString("EncryptDSN");
                    // Only true, in any case, turns encryption on. The private key file defaults
                    // to dsn.pkl in the work directory, e.g. /srv/app/conf/dsn.pkl, when DSNPKL is
                    // absent or blank. initDSNS reads this path to decrypt passwords, so it is set
                    // before the DSN files are loaded further down.
                    if (s != null && s.equalsIgnoreCase("true")) {
                        serverSetting.setEncryptDSN(true);
                        String dsnPKL = bundle.containsKey("DSNPKL") ? bundle.getString("DSNPKL") : null;
                        if (StringUtils.isBlank(dsnPKL)) {
                            dsnPKL = SvrInfo.getWorkDir() + "dsn.pkl";
                        }
                        serverSetting.setDSNPKL(dsnPKL);
                    }
                    s = bundle.getString("FileSessionPKL");
                    // Same pattern as EncryptDSN: true enables file-based session keys, and
                    // SessionPKL defaults to session.pkl in the work directory.
                    if (s != null && s.equalsIgnoreCase("true")) {
                        serverSetting.setFileSessionPKL(true);
                        String sessionPKL = bundle.containsKey("SessionPKL") ? bundle.getString("SessionPKL") : null;
                        if (StringUtils.isBlank(sessionPKL)) {
                            sessionPKL = SvrInfo.getWorkDir() + "session.pkl";
                        }
                        serverSetting.setSessionPKL(sessionPKL);
                    }
                    if (bundle.containsKey("ValidateLevel")) {
                        s = bundle.getString("ValidateLevel");
                        if (StringUtils.isNotBlank(s)) {
                            // A comma list such as 1,3 adds level 1 and then level 3.
                            String[] arr = StringUtil.split(s, ",");
                            for (String tmp : arr) {
                                serverSetting.addValidateLevel(TypeConvertor.toInteger(tmp));
                            }
                        }
                    }
                    if (bundle.containsKey("SecurityLevel")) {
                        s = bundle.getString("SecurityLevel");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setSecurityLevel(TypeConvertor.toInteger(s));
                        }
                    }
                    if (bundle.containsKey("ValidateCreator")) {
                        s = bundle.getString("ValidateCreator");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setValidateCreator(s);
                        }
                    }
                    if (bundle.containsKey("CertificatePath")) {
                        s = bundle.getString("CertificatePath");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setCertificatePath(s);
                        }
                    }
                    if (bundle.containsKey("CertificateWarehouseCreator")) {
                        s = bundle.getString("CertificateWarehouseCreator");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setCertificateWarehouseCreator(s);
                        }
                    }
                    if (bundle.containsKey("SessionKeepTime")) {
                        s = bundle.getString("SessionKeepTime");
                        if (StringUtils.isNotBlank(s)) {
                            // Numeric values go through TypeConvertor before they are stored;
                            // blank values leave the setting unchanged.
                            serverSetting.setSessionKeepTime(TypeConvertor.toLong(s));
                        }
                    }
                    if (bundle.containsKey("TicketIDClearPeriod")) {
                        s = bundle.getString("TicketIDClearPeriod");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setTicketIDClearPeriod(TypeConvertor.toLong(s));
                        }
                    }
                    if (bundle.containsKey("PasswordRule")) {
                        s = bundle.getString("PasswordRule");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setPasswordRule(TypeConvertor.toString(s));
                        }
                    }
                    if (bundle.containsKey("SupportHotDeploy")) {
                        s = bundle.getString("SupportHotDeploy");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setSupportHotDeploy(TypeConvertor.toBoolean(s));
                        }
                    }
                    if (bundle.containsKey("AllowHotDeployTest")) {
                        s = bundle.getString("AllowHotDeployTest");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setAllowHotDeployTest(TypeConvertor.toBoolean(s));
                        }
                    }
                    if (bundle.containsKey("UseVariant")) {
                        s = bundle.getString("UseVariant");
                        if (StringUtils.isNotBlank(s)) {
                            serverSetting.setUseVariant(TypeConvertor.toBoolean(s));
                        }
                    }
                    // The key must be present; any value other than true, in any case, makes this
                    // node a non-master.
                    s = bundle.getString("Master");
                    if (s != null) {
                        if (s.equalsIgnoreCase("true")) {
                            serverSetting.setMaster(true);
                        } else {
                            serverSetting.setMaster(false);
                        }
                    }
                    // Only the word false, in any case, turns MasterOnly off; any other value,
                    // including an empty one, turns it on. Without the key the setting is left as
                    // it was.
                    if (bundle.containsKey("MasterOnly")) {
                        String masterOnly = bundle.getString("MasterOnly");
                        if (masterOnly != null && masterOnly.equalsIgnoreCase("false")) {
                            serverSetting.setMasterOnly(false);
                        } else {
                            serverSetting.setMasterOnly(true);
                        }
                    }
                    // NodePort, StatusReceiverPort and NodeInstanceID are stored as plain strings
                    // without validation.
                    if (bundle.containsKey("NodePort")) {
                        s = bundle.getString("NodePort");
                        serverSetting.setNodePort(s);
                    }
                    if (bundle.containsKey("StatusReceiverPort")) {
                        s = bundle.getString("StatusReceiverPort");
                        serverSetting.setStatusReceiverPort(s);
                    }
                    if (bundle.containsKey("NodeInstanceID")) {
                        s = bundle.getString("NodeInstanceID");
                        serverSetting.setNodeInstanceID(s);
                    }
                }

            }

            // 读取variant.properties文件中的配置信息
            try (FileInputStream is = PropertyUtil.readProperties("variant.properties");) {
                // variant.properties is optional in the same way as server.properties: a null
                // stream skips the whole block.
                PropertyResourceBundle vbundle = null;
                if (is != null) {
                    vbundle = new PropertyResourceBundle(is);
                }
                if (null != vbundle) {
                    String s = null;
                    if (vbundle.containsKey("SourceType")) {
                        s = vbundle.getString("SourceType");
                        if (StringUtils.isNotBlank(s)) {
                            // The text is converted by VariantSetting.parse into a type code
                            // before it is stored.
                            int type = VariantSetting.getInstance().parse(s);
                            VariantSetting.getInstance().setSourceType(type);
                        }
                    }
                    if (vbundle.containsKey("KeyGeneratorClass")) {
                        s = vbundle.getString("KeyGeneratorClass");
                        if (!StringUtil.isBlankOrNull(s)) {
                            VariantSetting.getInstance().setKeyGeneratorClass(s);
                        }
                    }
                    if (vbundle.containsKey("VariantIOFactoryClass")) {
                        s = vbundle.getString("VariantIOFactoryClass");
                        if (StringUtils.isNotBlank(s)) {
                            VariantSetting.getInstance().setVariantIOFactoryClass(s);
                        }
                    }
                }
            }
            // DSN is a comma list of DSN file names; DEFAULT and DefaultArchiveDSN choose the
            // default and archive entries among them.
            String dsn = null;
            if (coreBundle.containsKey("DSN")) {
                dsn = coreBundle.getString("DSN");
            }
            String defaultDSN = null;
            if (coreBundle.containsKey("DEFAULT")) {
                defaultDSN = coreBundle.getString("DEFAULT");
            }
            String defaultArchiveDSN = null;
            if (coreBundle.containsKey("DefaultArchiveDSN")) {
                defaultArchiveDSN = coreBundle.getString("DefaultArchiveDSN");
            }
            // With no DSN list, startWithDSN becomes false and no DSN items are created. Otherwise
            // initDSNS loads each listed DSN, relying on the EncryptDSN setting read above.
            if (dsn == null || dsn.isEmpty()) {
                this.startWithDSN = false;
            } else {
                // 读取DSN配置
                DSNItemCollection dsnCollection = coreSetting.getDSNCollection();
                initDSNS(dsnCollection, dsn, defaultDSN, defaultArchiveDSN);
            }

            if (coreBundle.containsKey("DEBUG")) {
                String debug = coreBundle.getString("DEBUG");
                // Only true, in any case, turns debugging on and any other value turns it off; an
                // absent key leaves SvrInfo unchanged.
                if (debug != null && debug.equalsIgnoreCase("true")) {
                    SvrInfo.setNeedDebug(true);
                } else {
                    SvrInfo.setNeedDebug(false);
                }
            }

            if (coreBundle.containsKey("LogServicePackage")) {
                String s = coreBundle.getString("LogServicePackage");
                // Boolean.parseBoolean yields true only for true, ignoring case; anything else
                // gives false.
                SvrInfo.setLogServicePackage(Boolean.parseBoolean(s));
            }

            // The DSN factory is initialized after the DSN collection has been filled.
            DefaultDSNFactory dsnFactory = new DefaultDSNFactory();
            dsnFactory.init();
            DSNFactory.setInstance(dsnFactory);

            // The environment manager builds the global environment. Its meta factory supplies the
            // solution key, the settings and the IO providers used below, and its version is
            // recorded as the running one.
            MidEnvManager envManager = new MidEnvManager();
            envManager.init();
            MidGlobalEnv.setInstance(envManager.getEnv());

            IMetaFactory metaFactory = envManager.getEnv().getMetaFactory();
            MidGlobalEnvState.setRunningVersion(envManager.getEnv().getVersion());
            String solutionKey = metaFactory.getSolution().getKey();

            // 处理部署配置
            File fileDeploy = new File(SvrInfo.getWorkDir() + "deploy.xml");
            // deploy.xml is optional; when it exists in the work directory it is parsed and its
            // root object is stored on ServerSetting.
            if (fileDeploy.exists()) {
                MetaDeployLoad deployLoad = new MetaDeployLoad(1);
                deployLoad.load(new FileResourceResolver(fileDeploy.getAbsolutePath()), "");
                serverSetting.setDeploy((MetaDeploy) deployLoad.getRootMetaObject());
            }

            LogSvr.getInstance().info(SimpleStringFormat.format(StringTable.getString(null, "", "ReadSolution"),
                    new Object[] { solutionKey }));

            // Both spellings are accepted. If Cache and CACHE are both non-blank, CACHE wins
            // because it is checked last. The result is lower-cased, so the default Ehcache
            // becomes ehcache, which is the form that initCacheFactory and stop() compare against.
            String cacheName = "Ehcache";
            if (coreBundle.containsKey("Cache")) {
                String cache = coreBundle.getString("Cache");
                if (StringUtils.isNotBlank(cache)) {
                    cacheName = cache;
                }
            }
            if (coreBundle.containsKey("CACHE")) {
                String cache = coreBundle.getString("CACHE");
                if (StringUtils.isNotBlank(cache)) {
                    cacheName = cache;
                }
            }
            SvrInfo.setCacheName(cacheName.toLowerCase());

            // The session cache falls back to the app cache name; SESSIONCACHE overrides
            // SessionCache in the same way.
            String sessionCache = SvrInfo.getCacheName();
            if (coreBundle.containsKey("SessionCache")) {
                String cache = coreBundle.getString("SessionCache");
                if (StringUtils.isNotBlank(cache)) {
                    sessionCache = cache;
                }
            }
            if (coreBundle.containsKey("SESSIONCACHE")) {
                String cache = coreBundle.getString("SESSIONCACHE");
                if (StringUtils.isNotBlank(cache)) {
                    sessionCache = cache;
                }
            }
            SvrInfo.setSessionCacheName(sessionCache.toLowerCase());

            // KICK is read before Kick, so Kick decides when both exist, and any value except
            // false turns kicking on. GuestKick and GUESTKICK follow the same rule, with the
            // upper-case key read last.
            if (coreBundle.containsKey("KICK")) {
                String kick = coreBundle.getString("KICK");
                if (kick != null && kick.equalsIgnoreCase("false")) {
                    SvrInfo.setKick(false);
                } else {
                    SvrInfo.setKick(true);
                }
            }
            if (coreBundle.containsKey("Kick")) {
                String kick = coreBundle.getString("Kick");
                if (kick != null && kick.equalsIgnoreCase("false")) {
                    SvrInfo.setKick(false);
                } else {
                    SvrInfo.setKick(true);
                }
            }
            if (coreBundle.containsKey("GuestKick")) {
                String guestKick = coreBundle.getString("GuestKick");
                if (guestKick != null && guestKick.equalsIgnoreCase("false")) {
                    SvrInfo.setGuestKick(false);
                } else {
                    SvrInfo.setGuestKick(true);
                }
            }
            if (coreBundle.containsKey("GUESTKICK")) {
                String guestKick = coreBundle.getString("GUESTKICK");
                if (guestKick != null && guestKick.equalsIgnoreCase("false")) {
                    SvrInfo.setGuestKick(false);
                } else {
                    SvrInfo.setGuestKick(true);
                }
            }
            // 设置自定义的IO设置
            MetaSetting setting = metaFactory.getSetting();
            // Each IO provider in the meta setting is loaded with Class.forName, which uses this
            // class's defining loader rather than the thread's context loader. The provider is
            // then registered under its key; a driver that cannot be loaded or created aborts
            // startup.
            if (setting != null) {
                MetaIOService IOService = setting.getIOService();
                if (IOService != null) {
                    Iterator<MetaIOProvider> iterator = IOService.iterator();
                    while (iterator.hasNext()) {
                        MetaIOProvider provider = iterator.next();
                        Class<?> providerClass = Class.forName(provider.getDriver());
                        DocumentIOFactory documentIOFactory = (DocumentIOFactory) providerClass.newInstance();
                        IOFactory.setDocumentIOFactory(provider.getKey(), documentIOFactory);
                    }
                }
            }
        } catch (MissingResourceException e) {
            // Raised for an absent required key; it is logged under its own message and rethrown
            // unchanged.
            LogSvr.getInstance().error("missing core", e);
            throw e;
        } catch (Throwable e) {
            LogSvr.getInstance().error("start yigo error", e);
            throw e;
        }
    }

    /**
     * Runs the listeners in insertion order with the shared startup context; the first exception
     * stops the rest and propagates to initYigo. Does nothing when no DSN list is configured.
     */
    private void doStartListener(DefaultContext context) throws Throwable {
        if (!this.startWithDSN) {
            return;
        }
        Iterator<IStartListener> it = this.listeners.iterator();
        IStartListener listener = null;
        while (it.hasNext()) {
            listener = it.next();
            listener.invoke(context);
        }
    }

    /**
     * Builds one ResolverProfile for each name in SOLUTIONS by reading that name plus .properties.
     * Names are split on commas without trimming, so "a, b" looks for " b.properties". A name
     * whose properties stream is null is skipped. If no profile was marked primary, the first one
     * is made primary after the list has been stored; the list object is shared, so CoreSetting
     * sees the change. If no file was read, the solutions in CoreSetting are left untouched.
     */
    @SuppressWarnings("resource")
    private void dealwithSolutions(PropertyResourceBundle coreBundle, CoreSetting coreSetting) throws Throwable {
        String s = coreBundle.getString("SOLUTIONS").trim();
        if (StringUtils.isBlank(s)) {
            return;
        }
        String[] solutions = s.split(",");
        List<ResolverProfile> profiles = new ArrayList<>();
        boolean flag = false;
        for (String solution : solutions) {
            try (FileInputStream is = PropertyUtil.readProperties(solution + ".properties")) {
                PropertyResourceBundle bundle = null;
                if (is != null) {
                    bundle = new PropertyResourceBundle(is);
                }
                if (null != bundle) {
                    ResolverProfile profile = new ResolverProfile();
                    // PRIMARY with any value except false marks the profile primary and records
                    // that one was found; without the key the profile keeps its default.
                    if (bundle.containsKey("PRIMARY")) {
                        String primary = bundle.getString("PRIMARY");
                        if (primary != null && primary.equalsIgnoreCase("false")) {
                            profile.setPrimary(false);
                        } else {
                            profile.setPrimary(true);
                            flag = true;
                        }
                    }
                    if (bundle.containsKey("IMPL")) {
                        String impl = bundle.getString("IMPL");
                        if (StringUtils.isNotBlank(impl)) {
                            profile.setImpl(impl);
                        }
                    }
                    // Every key starting with PARA. becomes a parameter with the five-character
                    // prefix removed, e.g. PARA.Root=/x is stored as Root=/x; blank values are
                    // dropped.
                    List<String> keys = bundle.keySet().stream().filter(p -> p.startsWith("PARA."))
                            .collect(Collectors.toList());
                    for (String key : keys) {
                        String value = bundle.getString(key);
                        if (StringUtils.isNotBlank(value)) {
                            profile.putPara(key.substring(5), value);
                        }
                    }
                    profiles.add(profile);
                }
            }
        }
        // Only a non-empty list replaces the solutions held by CoreSetting.
        if (profiles.size() > 0) {
            coreSetting.setSolutions(profiles);
            if (!flag) {
                profiles.get(0).setPrimary(true);
            }
        }
    }

    /**
     * Chooses the simple, mobile and temporary session info providers. Each starts as a built-in
     * default and is replaced by the class named in the Impl entry of the matching simple setting.
     * A provider that cannot be created is logged and the default kept, so one bad entry does not
     * stop startup. The providers are published to SessionInfoProviderHolder, and their maps get
     * timeouts from the session metadata, 3600 when none is available; mobile sessions use the
     * DelMobileTimeout value.
     */
    private void initSessionCacheInfo(IMetaFactory metaFactory) {
        ISessionInfoProvider simpleProvider = new SimpleSessionInfoProvider();
        ISessionInfoProvider mobileProvider = new MobileSessionInfoProvider();
        ISessionInfoProvider tempProvider = new TempSessionInfoProvider();

        MetaSetting setting = metaFactory.getSetting();
        if (setting != null) {
            try {
                MetaSimpleSetting simpleSetting = setting.getSimpleSetting("SimpleSessionInfoProvider");
                if (simpleSetting != null) {
                    String clazz = simpleSetting.get("Impl");
                    if (StringUtils.isNotBlank(clazz)) {
                        simpleProvider = (ISessionInfoProvider) Class.forName(clazz).newInstance();
                    }
                }
            } catch (Throwable e) {
                LogSvr.getInstance().error("SimpleSessionInfoProvider is error.", e);
            }

            try {
                MetaSimpleSetting simpleSetting = setting.getSimpleSetting("MobileSessionInfoProvider");
                if (simpleSetting != null) {
                    String clazz = simpleSetting.get("Impl");
                    if (StringUtils.isNotBlank(clazz)) {
                        mobileProvider = (ISessionInfoProvider) Class.forName(clazz).newInstance();
                    }
                }
            } catch (Throwable e) {
                LogSvr.getInstance().error("MobileSessionInfoProvider is error.", e);
            }

            try {
                MetaSimpleSetting simpleSetting = setting.getSimpleSetting("TempSessionInfoProvider");
                if (simpleSetting != null) {
                    String clazz = simpleSetting.get("Impl");
                    if (StringUtils.isNotBlank(clazz)) {
                        tempProvider = (ISessionInfoProvider) Class.forName(clazz).newInstance();
                    }
                }
            } catch (Throwable e) {
                LogSvr.getInstance().error("TempSessionInfoProvider is error.", e);
            }
        }
        SessionInfoProviderHolder.setSimpleInstance(simpleProvider);
        SessionInfoProviderHolder.setMobileInstance(mobileProvider);
        SessionInfoProviderHolder.setTempInstance(tempProvider);

        ISessionInfoMap simpleMap = simpleProvider.getSessionInfoMap();
        ISessionInfoMap mobileMap = mobileProvider.getSessionInfoMap();
        ISessionInfoMap tmpMap = tempProvider.getSessionInfoMap();
        if (setting != null) {
            MetaSession metaSession = setting.getSession();
            // Simple and temporary sessions share the general timeout.
            simpleMap.setTimeout((metaSession == null ? 3600 : metaSession.getTimeout()));
            mobileMap.setTimeout((metaSession == null ? 3600 : metaSession.getDelMobileTimeout()));
            tmpMap.setTimeout((metaSession == null ? 3600 : metaSession.getTimeout()));
        } else {
            simpleMap.setTimeout(3600);
            mobileMap.setTimeout(3600);
            tmpMap.setTimeout(3600);
        }

    }

    /**
     * Copies the lockout duration and threshold from the session metadata. With a setting but no
     * session both become 0; with no setting at all the map is left unchanged.
     */
    protected void initAccountLockoutInfo(IMetaFactory metaFactory) {
        IAccountLockoutInfoMap lockInfo = AccountLockoutInfoProvider.getInstance().getAccountLockoutInfoMap();
        MetaSetting setting = metaFactory.getSetting();
        if (setting != null) {
            MetaSession metaSession = setting.getSession();
            lockInfo.setAccountLockoutDuration(metaSession == null ? 0 : metaSession.getAccountLockoutDuration());
            lockInfo.setAccountLockoutThreshold(metaSession == null ? 0 : metaSession.getAccountLockoutThreshold());
        }
    }

    /**
     * Installs the global CacheFactory for ehcache, redis or simple, and the name must already be
     * lower-case, as initSetting leaves it. Any other name throws MidAppException with code 4 and
     * the UnknownCacheName message. The Ehcache and Redis factories receive the meta factory; the
     * simple one takes none.
     */
    protected void initCacheFactory(String cacheName, IMetaFactory metaFactory) {
        switch (cacheName) {
            case "ehcache":
                CacheFactory.setInstance(new EHCacheFactory(metaFactory));
                break;
            case "redis":
                CacheFactory.setInstance(new RedisCacheFactory(metaFactory));
                break;
            case "simple":
                CacheFactory.setInstance(new SimpleCacheFactory());
                break;
            default: {
                throw new MidAppException(4,
                        SimpleStringFormat.format(StringTable.getString(null, "", "UnknownCacheName"),
                                new Object[] { cacheName }));
            }
        }
        LogSvr.getInstance().info("use app cache " + cacheName.toLowerCase());
    }

    /**
     * Makes the same choice for the session cache and installs the result into
     * SessionCacheFactory, with the same error for unknown names.
     */
    protected void initSessionCacheFactory(String cacheName, IMetaFactory metaFactory) {
        switch (cacheName) {
            case "ehcache":
                SessionCacheFactory.setInstance(new EHSessionCacheFactory(metaFactory));
                break;
            case "redis":
                SessionCacheFactory.setInstance(new RedisSessionCacheFactory(metaFactory));
                break;
            case "simple":
                SessionCacheFactory.setInstance(new SimpleSessionCacheFactory());
                break;
            default: {
                throw new MidAppException(4,
                        SimpleStringFormat.format(StringTable.getString(null, "", "UnknownCacheName"),
                                new Object[] { cacheName }));
            }
        }
        LogSvr.getInstance().info("use session cache " + cacheName.toLowerCase());
    }

    /**
     * Loads each comma-separated DSN name plus .properties into a DBDSNItem and adds the item to
     * the collection, then picks the default and archive DSNs. Name, ConnectionType, Driver, URL,
     * User, Password and DBType are read without a check, so each must exist. With DSN=a,b,c and
     * neither DEFAULT nor DefaultArchiveDSN set, the names tried are a for the default and c for
     * the archive.
     */
    @SuppressWarnings("resource")
    protected void initDSNS(DSNItemCollection dsnCollection, String dsns, String defaultDSN, String defaultArchiveDSN)
            throws Throwable {
        ServerSetting serverSetting = ServerSetting.getInstance();
        boolean encryptDSN = serverSetting.isEncryptDSN();
        String[] vDsn = dsns.split(",");

        // 得到默认的DSN
        String firstDSN = null;
        String lastDSN = null;

        for (int i = 0; i < vDsn.length; i++) {
            String dsn = vDsn[i];
            if (i == 0) {
                firstDSN = dsn;
            }
            if (i == vDsn.length - 1) {
                lastDSN = dsn;
            }

            // The DSN file is closed once its item has been added; a missing file or a missing
            // required key aborts the whole load.
            try (FileInputStream fis = PropertyUtil.readProperties(dsn + ".properties")) {
                PropertyResourceBundle bundle = new PropertyResourceBundle(fis);

                // 处理DSN文件里的配置
                DBDSNItem dBDSNItem = new DBDSNItem();
                dBDSNItem.setName(bundle.getString("Name"));
                String connectionTypeString = bundle.getString("ConnectionType");
                // dbcp maps to 1, jndi to 2, and any other value, e.g. pool, to 0; the comparison
                // ignores case.
                if ("dbcp".equalsIgnoreCase(connectionTypeString)) {
                    dBDSNItem.setConnectionType(1);
                } else if ("jndi".equalsIgnoreCase(connectionTypeString)) {
                    dBDSNItem.setConnectionType(2);
                } else {
                    dBDSNItem.setConnectionType(0);
                }

                dBDSNItem.setDriver(bundle.getString("Driver"));
                dBDSNItem.setURL(bundle.getString("URL"));
                dBDSNItem.setUser(bundle.getString("User"));

                String password = bundle.getString("Password");
                // 口令加密
                if (encryptDSN) {
                    // With encryption on, the stored password is Base64 text whose decoded bytes
                    // are hex digits. Those digits become the cipher bytes, which are decrypted
                    // with the private key read from the first line of the DSNPKL file. A missing
                    // key file or a malformed value throws and stops startup.
                    byte[] bytes = Base64.decode(password.getBytes());
                    bytes = Hex.decodeHex(new String(bytes).toCharArray());
                    String privateKey = "";
                    File pklFile = new File(serverSetting.getDSNPKL());
                    try (BufferedReader br = new BufferedReader(new FileReader(pklFile))) {
                        privateKey = br.readLine();
                    }
                    RSA rsa = new RSA();
                    bytes = rsa.decryptByPrivate(bytes, privateKey);

                    password = new String(bytes);
                }
                dBDSNItem.setPassword(password);

                String dbTypeString = bundle.getString("DBType");
                dBDSNItem.setDBType(DBType.parse(dbTypeString));

                if (bundle.containsKey("DBFactory")) {
                    String dbFactory = bundle.getString("DBFactory");
                    if (StringUtils.isNotBlank(dbFactory)) {
                        dBDSNItem.setDBFactory(dbFactory);
                    }
                }

                if (bundle.containsKey("ConnectionFactory")) {
                    String connectionFactory = bundle.getString("ConnectionFactory");
                    if (StringUtils.isNotBlank(connectionFactory)) {
                        dBDSNItem.setConnectionFactory(connectionFactory);
                    }
                }

                // ExtConfig names another properties file; each of its entries is copied onto the
                // DSN item as an extra property, and the stream is closed in the finally block.
                if (bundle.containsKey("ExtConfig")) {
                    String extConfig = bundle.getString("ExtConfig");
                    if (extConfig != null && !extConfig.isEmpty()) {
                        FileInputStream extfis = PropertyUtil.readProperties(extConfig + ".properties");
                        try {
                            PropertyResourceBundle extConfigBundle = new PropertyResourceBundle(extfis);
                            Enumeration<String> extPropKeys = extConfigBundle.getKeys();
                            while (extPropKeys.hasMoreElements()) {
                                String extPropKey = extPropKeys.nextElement();
                                String extPropValue = extConfigBundle.getString(extPropKey);
                                dBDSNItem.addExtProp(extPropKey, extPropValue);
                            }
                        } finally {
                            if (extfis != null)
                                extfis.close();
                        }
                    }
                }

                dsnCollection.addDSNItem(dBDSNItem);
            }
        }

        // DEFAULT is trimmed, and a blank or absent value falls back to the first listed DSN name.
        if (defaultDSN != null) {
            defaultDSN = defaultDSN.trim();
        }
        if (StringUtils.isBlank(defaultDSN)) {
            defaultDSN = firstDSN;
        }
        // 默认DSN未在DSN列表中定义时抛出异常
        if (defaultDSN != null && !defaultDSN.isEmpty()) {
            // A default name that matches no item in the collection throws MidAppException with
            // code 1.
            DSNItem defaultDSNItem = dsnCollection.getDSNItem(defaultDSN);
            if (defaultDSNItem != null) {
                dsnCollection.setDefaultDSN(defaultDSNItem);
            } else {
                throw new MidAppException(1,
                        SimpleStringFormat.format(StringTable.getString(null, "", "OneDSNUnDefined"), new Object[0]));
            }
        }

        // The archive DSN is trimmed the same way and falls back to the last listed DSN name.
        if (defaultArchiveDSN != null) {
            defaultArchiveDSN = defaultArchiveDSN.trim();
        }
        if (defaultArchiveDSN == null || defaultArchiveDSN.isEmpty()) {
            defaultArchiveDSN = lastDSN;
        }
        // 默认归档DSN未在DSN列表中定义时抛出异常
        if (defaultArchiveDSN != null && !defaultDSN.isEmpty()) {
            DSNItem defaultArchiveDSNItem = dsnCollection.getDSNItem(defaultArchiveDSN);
            if (defaultArchiveDSNItem != null) {
                dsnCollection.setDefaultArchiveDSN(defaultArchiveDSNItem);
            } else {
                throw new MidAppException(1,
                        SimpleStringFormat.format(StringTable.getString(null, "", "OneDSNUnDefined"), new Object[0]));
            }
        }
    }

    /**
     * Registers processing steps by command name and phase, either as class names to load or as
     * factory instances. LoadData gets a rights step and LoadBPMFactory after execution. SaveData
     * gets rights and data-map checks before, and BPM data-map saving, data migration and
     * LoadBPMFactory after. DeleteData gets rights and data-map checks before and
     * KillInstancesFactory after. These registrations are global and are added again each time
     * this method runs.
     */
    private void midProcessInit() {
        MidProcessFlowHandler.addProcessFactory("DBNamedQuery", "Pre",
                "com.vellelia.pub.mid.filter.process.DBNamedQueryProcess");
        MidProcessFlowHandler.addProcessFactory("DBNamedUpdate", "Pre",
                "com.vellelia.pub.mid.filter.process.DBNamedUpdateProcess");

        MidProcessFlowHandler.addProcessFactory("InvokeExtServiceCmd", "Pre",
                "com.vellelia.pub.mid.filter.process.InvokeExtServiceProcess");
        MidProcessFlowHandler.addProcessFactory("InvokeExtService2Cmd", "Pre",
                "com.vellelia.pub.mid.filter.process.InvokeExtService2Process");

        MidProcessFlowHandler.addProcessFactory("DeleteData", "Pre",
                "com.vellelia.pub.mid.filter.process.DeleteDataRightsProcess");
        MidProcessFlowHandler.addProcessFactory("LoadData", "Post",
                "com.vellelia.pub.mid.filter.process.LoadDataRightsProcess");
        MidProcessFlowHandler.addProcessFactory("SaveData", "Pre",
                "com.vellelia.pub.mid.filter.process.SaveDataRightsProcess");

        MidProcessFlowHandler.addProcessFactory("LoadData", "Post", new LoadBPMFactory());
        MidProcessFlowHandler.addProcessFactory("SaveData", "Pre",
                new DataMapLogicCheckFactory());
        MidProcessFlowHandler.addProcessFactory("SaveData", "Post",
                new SaveBPMDataMapFactory());

        //添加数据迁移
        MidProcessFlowHandler.addProcessFactory("SaveData", "Post",
                new BPMDataMigrationFactory());

        MidProcessFlowHandler.addProcessFactory("SaveData", "Post", new LoadBPMFactory());
        MidProcessFlowHandler.addProcessFactory("DeleteData", "Pre",
                new DataMapLogicCheckFactory());
        MidProcessFlowHandler.addProcessFactory("DeleteData", "Post",
                new KillInstancesFactory());
    }

    /**
     * Initializes QuartzManager from quartz.properties and starts it; without a DSN list nothing
     * happens. Only a master node adds the session, token and dictionary jobs, plus the two BPM
     * jobs unless the BPM setting turns off their default timers; a non-master still starts the
     * scheduler. Intervals are written as minutes times 60*1000, e.g. 20*60*1000L is 1,200,000.
     */
    private void midQuartzStart(DefaultContext context, boolean master) throws Throwable {
        if (!this.startWithDSN) {
            return;
        }
        LogSvr.getInstance().info("start quartz job");
        QuartzManager quartzManager = QuartzManager.getInstance();

        try (FileInputStream fis = PropertyUtil.readProperties("quartz.properties")) {
            // The scheduler must be initialized from the properties stream before jobs are added
            // or it is started.
            quartzManager.init(fis);
            if (master) {
                // 启动session中断Job
                quartzManager.addJob("SessionJob", "SessionGroup",
                        "SessionTriggerName", "SessionTriggerGroup", new EvictExpiredSessionJob(),
                        "check overtime session", 20 * 60 * 1000L, -1, 15 * 60 * 1000L);

                // 启动Token失效检查Job
                quartzManager.addJob("TokenJob", "TokenGroup",
                        "TokenTriggerName", "TokenTriggerGroup",
                        new EvictExpiredSessionTokenJob(), "check overtime token", 5 * 60 * 1000L, -1, 5 * 60 * 1000L);

                // 维护字典服务
                quartzManager.addJob("DictMaintain", "DictMaintain",
                        "DictMaintain", "DictMaintain",
                        new DictMaintainScheduleJob(), "DictMaintain", 10 * 60 * 1000L, -1, 10 * 60 * 1000L);

                MetaSetting metaSetting = context.getVE().getMetaFactory().getSetting();
                // A missing meta setting or BPM setting counts as using both default BPM timers.
                MetaBPMSetting bpmSetting = metaSetting == null ? null : metaSetting.getBPMSetting();

                // 清理过期的委派
                if (bpmSetting == null || bpmSetting.isUseDefaultRetreateDelegateTimer()) {
                    quartzManager.addJob("EvictExpiredDelegate",
                            "EvictExpiredDelegate", "EvictExpiredDelegate",
                            "EvictExpiredDelegate", new EvictExpiredDelegateJob(),
                            "EvictExpiredDelegate", 10 * 60 * 1000L, -1, 10 * 60 * 1000L);
                }
                // 执行超时任务
                if (bpmSetting == null || bpmSetting.isUseDefaultExecTimeoutItemTimer()) {
                    quartzManager.addJob("ExecTimeoutItem", "ExecTimeoutItem",
                            "ExecTimeoutItem", "ExecTimeoutItem", new ExecTimeoutItemJob(),
                            "ExecTimeoutItem", 5 * 60 * 1000L, -1, 10 * 60 * 1000L);
                }
            }
            // Reached on every node that gets this far, master or not.
            quartzManager.start();
        }
    }

    /**
     * Runs the entries of the background task table with the startup context; initYigo commits the
     * result afterwards.
     */
    private void doBackgroundTask(DefaultContext context) throws Throwable {
        BackgroundTask task = new BackgroundTask();
        task.handleTask(context);
    }
}
