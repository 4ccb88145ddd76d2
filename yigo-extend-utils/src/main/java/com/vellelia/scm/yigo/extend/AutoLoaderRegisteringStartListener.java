/*
 * Registers extension points at startup, serving as both a start and an update listener through
 * the single invoke method. It scans the classpath for implementations of several wrapper-service
 * interfaces and instantiates each one. Each wrapper class it lists is registered under a name
 * built from the optional group prefix and the wrapper's own name. Back-end services go into the
 * MetaExtService of the meta factory's MetaEnhance, mobile services are collected into a set
 * handed to MobileServiceMetaFactory, and a function provider is added to the MidFunctionImplMap
 * singleton.
 */
package com.vellelia.scm.yigo.extend;

import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapperService;
import com.vellelia.scm.yigo.api.service.ext.IExtService2Wrapper;
import com.vellelia.scm.yigo.api.service.ext.IExtService2WrapperService;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapperService;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtService2Wrapper;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtService2WrapperService;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtServiceWrapperService;
import com.vellelia.scm.yigo.extend.function.AutoLoaderMidFunctionProvider;
import com.vellelia.scm.yigo.extend.mobile.MobileServiceMetaFactory;
import com.vellelia.scm.yigo.extend.mobile.meta.MobileServiceMeta;
import com.vellelia.yes.mid.parser.MidFunctionImplMap;
import com.vellelia.yigo.meta.enhance.MetaEnhance;
import com.vellelia.yigo.meta.enhance.MetaExtService;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IUpdateListener;
import com.vellelia.yigo.mid.start.IStartListener;
import com.gitlab.summercattle.commons.aop.utils.ClassUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state. Every call to invoke rebuilds its work from a fresh classpath scan, so
 * a repeated call adds each back-end service to the MetaExtService again.
 */
public class AutoLoaderRegisteringStartListener implements IStartListener, IUpdateListener {
	private static final Logger logger = LoggerFactory.getLogger(AutoLoaderRegisteringStartListener.class);

	/**
	 * The order matters for failures: if back-end registration throws, for example because no
	 * MetaEnhance is available, then neither mobile services nor functions get registered.
	 */
	@Override
	public void invoke(DefaultContext ctx) throws Throwable {
		IMetaFactory mf = ctx.getVE().getMetaFactory();
		// 注册后台服务
		registerExtService(mf);
		// 注册移动服务
		registerMobileExtService();
		// 注册自定义函数
		registerMidFunction();
	}
	
	/**
	 * Each call registers a new provider instance with the process-wide MidFunctionImplMap. Which
	 * functions it supplies is decided inside AutoLoaderMidFunctionProvider.
	 */
	private void registerMidFunction() throws Throwable {
		AutoLoaderMidFunctionProvider autoLoaderMidFunctionProvider = new AutoLoaderMidFunctionProvider();
		MidFunctionImplMap.getMidInstance().regFunctionProvider(autoLoaderMidFunctionProvider);
	}
	
	/**
	 * The four blocks below share one pattern and all write into the same MetaExtService. They
	 * differ only in the wrapper-service interface they scan for and in their log text (List or
	 * Map parameters, safe or unsafe).
	 */
	private void registerExtService(IMetaFactory mf) throws CommonException {
		MetaEnhance enhance = null;
		try {
			// Any Throwable from the factory is passed through ExceptionWrapUtils.wrap and
			// rethrown, so this method only declares CommonException.
			enhance = mf.getEnhance(null);
		} catch (Throwable e) {
			throw ExceptionWrapUtils.wrap(e);
		}
		// A null enhance is treated as an error rather than skipped, because every registration
		// below needs its MetaExtService.
		if (enhance == null) {
			throw new CommonException("无法通过IMetaFactory'" + mf + "'获得MetaEnhance");
		}

		MetaExtService metaExtService = enhance.getMetaExtService();

		// 先注册IExtServiceWrapperService
		Set<Class<? extends IExtServiceWrapperService>> extServiceWrapperServiceClasses = ClassUtils
				.getSubTypesOf(IExtServiceWrapperService.class);
		// A checked exception cannot leave the forEach lambda, so failures are rethrown through
		// wrapRuntime. The first failing wrapper stops the whole scan, and services already added
		// stay in the MetaExtService.
		extServiceWrapperServiceClasses.stream().forEach(item -> {
			try {
				IExtServiceWrapperService extServiceWrapperService = ClassUtils.instance(item);
				String prefix = extServiceWrapperService.getPrefix();
				logger.info("动态注册中间层服务组(参数为List),类:" + item.getName()
						+ (StringUtils.isNotBlank(prefix) ? ",前缀:" + prefix : ""));
				Class<? extends IExtServiceWrapper>[] wrapperClasses = extServiceWrapperService.getWrappers();
				for (Class<? extends IExtServiceWrapper> wrapperClass : wrapperClasses) {
					IExtServiceWrapper wrapper = ClassUtils.instance(wrapperClass);
					// Example: a prefix of "mm" and a wrapper name of "Query" give "mm_Query". A
					// null, empty or whitespace-only prefix gives just "Query".
					String name = (StringUtils.isNotBlank(prefix) ? (prefix + "_") : "") + wrapper.getName();
					// The impl recorded is the wrapper class's fully qualified name, not the group
					// class. The instance created above is used only to read the name and
					// description.
					String impl = wrapperClass.getName();
					String description = wrapper.getDescription();
					MetaService ms = new MetaService();
					ms.setName(name);
					ms.setImpl(impl);
					ms.setDescription(description);
					metaExtService.add(ms);
					logger.info("动态注册中间层服务(参数为List),服务名:" + name + ",类:" + impl);
				}
			} catch (Throwable e1) {
				throw ExceptionWrapUtils.wrapRuntime(e1);
			}
		});

		// 再注册IExtService2WrapperService
		Set<Class<? extends IExtService2WrapperService>> extService2WrapperServiceClasses = ClassUtils
				.getSubTypesOf(IExtService2WrapperService.class);
		// Same steps as the List block, but for the Map-parameter wrapper-service interface. A
		// failure here also ends the method before the unsafe families are scanned.
		extService2WrapperServiceClasses.stream().forEach(item -> {
			try {
				IExtService2WrapperService extService2WrapperService = ClassUtils.instance(item);
				String prefix = extService2WrapperService.getPrefix();
				logger.info("动态注册中间层服务组(参数为Map),类:" + item.getName()
						+ (StringUtils.isNotBlank(prefix) ? ",前缀:" + prefix : ""));
				Class<? extends IExtService2Wrapper>[] wrapperClasses = extService2WrapperService.getWrappers();
				for (Class<? extends IExtService2Wrapper> wrapperClass : wrapperClasses) {
					IExtService2Wrapper wrapper = ClassUtils.instance(wrapperClass);
					String name = (StringUtils.isNotBlank(prefix) ? (prefix + "_") : "") + wrapper.getName();
					String impl = wrapperClass.getName();
					String description = wrapper.getDescription();
					MetaService ms = new MetaService();
					ms.setName(name);
					ms.setImpl(impl);
					ms.setDescription(description);
					metaExtService.add(ms);
					logger.info("动态注册中间层服务(参数为Map),服务名:" + name + ",类:" + impl);
				}
			} catch (Throwable e1) {
				throw ExceptionWrapUtils.wrapRuntime(e1);
			}
		});

		// 注册IUnsafeExtServiceWrapperService
		Set<Class<? extends IUnsafeExtServiceWrapperService>> unsafeExtServiceWrapperServiceClasses = ClassUtils
				.getSubTypesOf(IUnsafeExtServiceWrapperService.class);
		// Unsafe List-parameter services are registered exactly like the safe ones, into the same
		// MetaExtService. Only the log message marks them apart.
		unsafeExtServiceWrapperServiceClasses.stream().forEach(item -> {
			try {
				IUnsafeExtServiceWrapperService unsafeExtServiceWrapperService = ClassUtils.instance(item);
				String prefix = unsafeExtServiceWrapperService.getPrefix();
				logger.info("动态注册中间层非安全服务组(参数为List),类:" + item.getName()
						+ (StringUtils.isNotBlank(prefix) ? ",前缀:" + prefix : ""));
				Class<? extends IUnsafeExtServiceWrapper>[] wrapperClasses = unsafeExtServiceWrapperService
						.getWrappers();
				for (Class<? extends IUnsafeExtServiceWrapper> wrapperClass : wrapperClasses) {
					IUnsafeExtServiceWrapper wrapper = ClassUtils.instance(wrapperClass);
					String name = (StringUtils.isNotBlank(prefix) ? (prefix + "_") : "") + wrapper.getName();
					String impl = wrapperClass.getName();
					String description = wrapper.getDescription();
					MetaService ms = new MetaService();
					ms.setName(name);
					ms.setImpl(impl);
					ms.setDescription(description);
					metaExtService.add(ms);
					logger.info("动态注册中间层非安全服务(参数为List),服务名:" + name + ",类:" + impl);
				}
			} catch (Throwable e1) {
				throw ExceptionWrapUtils.wrapRuntime(e1);
			}
		});

		// 再注册IUnsafeExtService2WrapperService
		Set<Class<? extends IUnsafeExtService2WrapperService>> unsafeExtService2WrapperServiceClasses = ClassUtils
				.getSubTypesOf(IUnsafeExtService2WrapperService.class);
		// This is the last family. Once it finishes without throwing, registration of every
		// back-end service found on the classpath is complete.
		unsafeExtService2WrapperServiceClasses.stream().forEach(item -> {
			try {
				IUnsafeExtService2WrapperService unsafeExtService2WrapperService = ClassUtils.instance(item);
				String prefix = unsafeExtService2WrapperService.getPrefix();
				logger.info("动态注册中间层非安全服务组(参数为Map),类:" + item.getName()
						+ (StringUtils.isNotBlank(prefix) ? ",前缀:" + prefix : ""));
				Class<? extends IUnsafeExtService2Wrapper>[] wrapperClasses = unsafeExtService2WrapperService
						.getWrappers();
				for (Class<? extends IUnsafeExtService2Wrapper> wrapperClass : wrapperClasses) {
					IUnsafeExtService2Wrapper wrapper = ClassUtils.instance(wrapperClass);
					String name = (StringUtils.isNotBlank(prefix) ? (prefix + "_") : "") + wrapper.getName();
					String impl = wrapperClass.getName();
					String description = wrapper.getDescription();
					MetaService ms = new MetaService();
					ms.setName(name);
					ms.setImpl(impl);
					ms.setDescription(description);
					metaExtService.add(ms);
					logger.info("动态注册中间层非安全服务(参数为Map),服务名:" + name + ",类:" + impl);
				}
			} catch (Throwable e1) {
				throw ExceptionWrapUtils.wrapRuntime(e1);
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void registerMobileExtService() {
		// Entries are first gathered in a local set and only handed to the factory at the end.
		// Duplicate removal depends on how MobileServiceMeta defines equality.
		Set<MobileServiceMeta> mobileExtServiceMetas = new HashSet<>();
		Set<Class<? extends IMobileServiceWrapperService>> mobileExtServiceWrapperServiceClasses = ClassUtils
				.getSubTypesOf(IMobileServiceWrapperService.class);
		mobileExtServiceWrapperServiceClasses.stream().forEach(item -> {
			try {
				IMobileServiceWrapperService mobileExtServiceWrapperService = ClassUtils.instance(item);
				String prefix = mobileExtServiceWrapperService.getPrefix();
				logger.info("动态注册移动服务组,类:" + item.getName()
						+ (StringUtils.isNotBlank(prefix) ? ",前缀:" + prefix : ""));
				Class<? extends IMobileServiceWrapper>[] wrapperClasses = mobileExtServiceWrapperService.getWrappers();
				for (Class<? extends IMobileServiceWrapper> wrapperClass : wrapperClasses) {
					IMobileServiceWrapper wrapper = ClassUtils.instance(wrapperClass);
					String name = (StringUtils.isNotBlank(prefix) ? (prefix + "_") : "") + wrapper.getName();
					// The cast from a wildcard class type to Class<IMobileServiceWrapper> is what
					// the method-level SuppressWarnings covers. Unlike the back-end services, the
					// class object itself is stored here, not its name.
					mobileExtServiceMetas.add(new MobileServiceMeta(name, (Class<IMobileServiceWrapper>) wrapperClass));
					logger.info("动态注册移动服务,服务名:" + name + ",类:" + wrapperClass.getName());
				}
			} catch (CommonException e) {
				throw ExceptionWrapUtils.wrapRuntime(e);
			}
		});

		// This runs only if every mobile wrapper service was processed without throwing. Otherwise
		// nothing collected in this call reaches the factory.
		MobileServiceMetaFactory.setMobileServiceMetas(mobileExtServiceMetas);
	}

}
