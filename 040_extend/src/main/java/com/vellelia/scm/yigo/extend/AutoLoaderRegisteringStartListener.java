package com.vellelia.scm.yigo.extend;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.extend.function.AutoLoaderMidFunctionProvider;
import com.vellelia.scm.yigo.extend.service.IExtService2Wrapper;
import com.vellelia.scm.yigo.extend.service.IExtService2WrapperService;
import com.vellelia.scm.yigo.extend.service.IExtServiceWrapper;
import com.vellelia.scm.yigo.extend.service.IExtServiceWrapperService;
import com.vellelia.scm.yigo.extend.service.IUnsafeExtService2Wrapper;
import com.vellelia.scm.yigo.extend.service.IUnsafeExtService2WrapperService;
import com.vellelia.scm.yigo.extend.service.IUnsafeExtServiceWrapper;
import com.vellelia.scm.yigo.extend.service.IUnsafeExtServiceWrapperService;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaExtService;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IUpdateListener;
import com.vellelia.yigo.mid.parser.util.MidFunctionUtil;
import com.vellelia.yigo.mid.start.IStartListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startup and update hook that registers discovered extension services into the meta factory's
 * MetaExtService, then registers the auto-loading formula provider.
 */
public class AutoLoaderRegisteringStartListener implements IStartListener, IUpdateListener {

    private static final Logger logger = LoggerFactory.getLogger(AutoLoaderRegisteringStartListener.class);

    @Override
    public void invoke(DefaultContext ctx) throws Throwable {
        // The meta factory comes from the context on every call, so services are registered into
        // whichever factory the current context holds.
        IMetaFactory mf = ctx.getVE().getMetaFactory();
        // Services are registered before the formula provider; a failure here throws and the
        // formula provider is then never registered.
        this.registerExtService(mf);
        this.registerMidFunction();
    }

    /**
     * 注册中间层公式提供程序
     */
    private void registerMidFunction() throws Throwable {
        AutoLoaderMidFunctionProvider autoLoaderMidFunctionProvider = new AutoLoaderMidFunctionProvider();

        // A fresh MidFunctionUtil is created per call; registration goes through it rather than
        // through a held instance.
        MidFunctionUtil midFunctionUtil = new MidFunctionUtil();
        // 将AutoLoaderMidFunctionProvider注册成为中间层公式提供程序
        midFunctionUtil.regFunctionProvider(autoLoaderMidFunctionProvider);
    }

    /**
     * 注册服务
     *
     * @param mf
     * @throws CommonException
     */
    private void registerExtService(IMetaFactory mf) throws CommonException {

        // Scans four kinds of wrapper service (List or Map parameters, normal or unsafe) and adds
        // one MetaService per wrapper, named prefix_name with the wrapper's class name as impl.
        MetaEnhance enhance = null;

        try {
            // Any failure from the factory is rethrown as CommonException, so the declared
            // signature only ever surfaces CommonException.
            enhance = mf.getEnhance(null);
        } catch (Throwable e) {
            throw CommonException.wrap(e);
        }

        // A null enhance cannot be skipped: every later registration needs its MetaExtService.
        if (null == enhance) {
            throw new CommonException("无法通过IMetaFactory'" + mf + "'获得MetaEnhance");
        }

        MetaExtService metaExtService = enhance.getMetaExtService();

        Class<IExtServiceWrapperService>[] extServiceWrapperServiceClasses = ClassUtils
                .getSubTypesOf(IExtServiceWrapperService.class);

        // Every discovered subtype is instantiated; a class that cannot be instantiated aborts the
        // whole registration with CommonException.
        for (Class<IExtServiceWrapperService> extServiceWrapperServiceClass : extServiceWrapperServiceClasses) {
            IExtServiceWrapperService extServiceWrapperService = (IExtServiceWrapperService) ClassUtils
                    .instance(extServiceWrapperServiceClass);

            String prefix = extServiceWrapperService.getPrefix();

            logger.info("动态注册中间层服务组(参数为List),类:" + extServiceWrapperServiceClass.getName() + ",前缀:" + prefix);

            Class<? extends IExtServiceWrapper>[] wrapperClasses = extServiceWrapperService.getWrappers();

            for (Class<? extends IExtServiceWrapper> wrapperClass : wrapperClasses) {
                IExtServiceWrapper wrapper = (IExtServiceWrapper) ClassUtils.instance(wrapperClass);

                // The prefix keeps wrappers from different groups apart, e.g. prefix "SCM" and
                // name "Query" give "SCM_Query". Two wrappers yielding the same name are both
                // added; this code does not check for duplicates.
                String name = prefix + "_" + wrapper.getName();
                // The impl is the wrapper class itself, so the wrapper class is what the service
                // entry points to.
                String impl = wrapperClass.getName();
                String description = wrapper.getDescription();

                MetaService ms = new MetaService();
                ms.setName(name);
                ms.setImpl(impl);
                ms.setDescription(description);

                metaExtService.add(ms);

                logger.info("动态注册中间层服务(参数为List),服务名:" + name + ",类:" + impl);

            }
        }

        // Same steps as the List group, for wrappers whose parameters are a Map.
        Class<IExtService2WrapperService>[] extService2WrapperServiceClasses = ClassUtils
                .getSubTypesOf(IExtService2WrapperService.class);

        for (Class<IExtService2WrapperService> extService2WrapperServiceClass : extService2WrapperServiceClasses) {
            IExtService2WrapperService extService2WrapperService = (IExtService2WrapperService) ClassUtils
                    .instance(extService2WrapperServiceClass);

            String prefix = extService2WrapperService.getPrefix();

            logger.info("动态注册中间层服务组(参数为Map),类:" + extService2WrapperServiceClass.getName() + ",前缀:" + prefix);

            Class<? extends IExtService2Wrapper>[] wrapperClasses = extService2WrapperService.getWrappers();

            for (Class<? extends IExtService2Wrapper> wrapperClass : wrapperClasses) {
                IExtService2Wrapper wrapper = (IExtService2Wrapper) ClassUtils.instance(wrapperClass);

                String name = prefix + "_" + wrapper.getName();
                String impl = wrapperClass.getName();
                String description = wrapper.getDescription();

                MetaService ms = new MetaService();
                ms.setName(name);
                ms.setImpl(impl);
                ms.setDescription(description);

                metaExtService.add(ms);

                logger.info("动态注册中间层服务(参数为Map),服务名:" + name + ",类:" + impl);

            }
        }

        // Unsafe List-parameter wrappers are registered the same way and share the same
        // prefix_name naming, so their names can collide with the safe groups.
        Class<IUnsafeExtServiceWrapperService>[] unsafeExtServiceWrapperServiceClasses = ClassUtils
                .getSubTypesOf(IUnsafeExtServiceWrapperService.class);

        for (Class<IUnsafeExtServiceWrapperService> unsafeExtServiceWrapperServiceClass : unsafeExtServiceWrapperServiceClasses) {
            IUnsafeExtServiceWrapperService unsafeExtServiceWrapperService = (IUnsafeExtServiceWrapperService) ClassUtils
                    .instance(unsafeExtServiceWrapperServiceClass);

            String prefix = unsafeExtServiceWrapperService.getPrefix();

            logger.info(
                    "动态注册中间层非安全服务组(参数为List),类:" + unsafeExtServiceWrapperServiceClass.getName() + ",前缀:" + prefix);

            Class<? extends IUnsafeExtServiceWrapper>[] wrapperClasses = unsafeExtServiceWrapperService.getWrappers();

            for (Class<? extends IUnsafeExtServiceWrapper> wrapperClass : wrapperClasses) {
                IUnsafeExtServiceWrapper wrapper = (IUnsafeExtServiceWrapper) ClassUtils.instance(wrapperClass);

                String name = prefix + "_" + wrapper.getName();
                String impl = wrapperClass.getName();
                String description = wrapper.getDescription();

                MetaService ms = new MetaService();
                ms.setName(name);
                ms.setImpl(impl);
                ms.setDescription(description);

                metaExtService.add(ms);

                logger.info("动态注册中间层非安全服务(参数为List),服务名:" + name + ",类:" + impl);

            }
        }

        // Unsafe Map-parameter wrappers, registered with the same naming rule.
        Class<IUnsafeExtService2WrapperService>[] unsafeExtService2WrapperServiceClasses = ClassUtils
                .getSubTypesOf(IUnsafeExtService2WrapperService.class);

        for (Class<IUnsafeExtService2WrapperService> unsafeExtService2WrapperServiceClass : unsafeExtService2WrapperServiceClasses) {
            IUnsafeExtService2WrapperService unsafeExtService2WrapperService = (IUnsafeExtService2WrapperService) ClassUtils
                    .instance(unsafeExtService2WrapperServiceClass);

            String prefix = unsafeExtService2WrapperService.getPrefix();

            logger.info(
                    "动态注册中间层非安全服务组(参数为Map),类:" + unsafeExtService2WrapperServiceClass.getName() + ",前缀:" + prefix);

            Class<? extends IUnsafeExtService2Wrapper>[] wrapperClasses = unsafeExtService2WrapperService.getWrappers();

            for (Class<? extends IUnsafeExtService2Wrapper> wrapperClass : wrapperClasses) {
                IUnsafeExtService2Wrapper wrapper = (IUnsafeExtService2Wrapper) ClassUtils.instance(wrapperClass);

                String name = prefix + "_" + wrapper.getName();
                String impl = wrapperClass.getName();
                String description = wrapper.getDescription();

                MetaService ms = new MetaService();
                ms.setName(name);
                ms.setImpl(impl);
                ms.setDescription(description);

                metaExtService.add(ms);

                logger.info("动态注册中间层非安全服务(参数为Map),服务名:" + name + ",类:" + impl);

            }
        }
    }


}
