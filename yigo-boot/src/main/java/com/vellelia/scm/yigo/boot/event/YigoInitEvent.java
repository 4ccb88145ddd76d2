/*
 * Starts the platform after the root Spring context refreshes. It sets a zh-CN default locale and
 * hands the "dataSource" bean to a matching connection factory. It then prepares a temporary
 * directory and runs ServerStart's servlet listener against a mock servlet context and class
 * loader built on that directory. Finally, each YigoStartupEvent implementation found by
 * ClassUtils is instantiated and given the context. Failures caught in these steps are logged and
 * end the JVM with exit code -1.
 */
package com.vellelia.scm.yigo.boot.event;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.boot.mock.MockClassLoader;
import com.vellelia.scm.yigo.boot.mock.MockServletContext;
import com.vellelia.scm.yigo.boot.utils.YigoPropPrepare;
import com.vellelia.scm.yigo.datasource.DruidConnectionFactory;
import com.vellelia.scm.yigo.datasource.HikariConnectionFactory;
import com.vellelia.yigo.common.i18n.DefaultLocale;
import com.vellelia.yigo.mid.init.ServerStart;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * yigo框架初始化事件
 */
@Component
public class YigoInitEvent implements ApplicationListener<ContextRefreshedEvent>{

	private static final Logger logger = LoggerFactory.getLogger(YigoInitEvent.class);
	
	/**
	 * Only a bean under this exact name is handed to a connection factory.
	 */
	private static final String DATA_SOURCE_NAME = "dataSource";
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// 当有父层时不执行，只处理后续的才处理，防止重复初始化
		ApplicationContext ctx = event.getApplicationContext();
		ApplicationContext parent = ctx.getParent();
		if (null != parent) {
			return;
		}
		// Startup events run only after ServerStart has returned, so they see an initialised
		// platform.
		initYigo(event.getApplicationContext());
		processYigoStartupEvents(event.getApplicationContext());
	}
	
	/**
	 * 初始化yigo平台。
	 */
	private void initYigo(ApplicationContext context) {
		
		DefaultLocale locale = new DefaultLocale("zh", "CN");
		DefaultLocale.setDefaultLocale(locale);
		
		// Runs first so the connection factories hold the Spring pool before ServerStart starts.
		initDataSource(context);
		
		String tmpPath = null;
		try {
			// Requires the context to be a ConfigurableApplicationContext; the returned path is
			// the root for both mock objects below.
			tmpPath = YigoPropPrepare.prepare((ConfigurableApplicationContext)context);
		} catch (CommonException e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
		}
		
		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// The mock loader wraps the current one and is installed only for the ServerStart
			// call; the finally block puts the original back.
			Thread.currentThread().setContextClassLoader(new MockClassLoader(oldClassLoader, tmpPath));
			
			ServletContext sc = new MockServletContext(tmpPath);
			ServletContextEvent sce = new ServletContextEvent(sc);
			ServerStart serverStart = new ServerStart();
			serverStart.contextInitialized(sce);
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
			return;
		} finally {
			Thread.currentThread().setContextClassLoader(oldClassLoader);
		}
	}
	
	/**
	 * 执行Spring和Yigo都初始化完成之后的启动事件。
	 */
	private void processYigoStartupEvents(ApplicationContext ctx) {
		try {
			// A null or empty array means no events; otherwise they run in array order, and the
			// first one that throws stops the rest and exits the JVM.
			Class<YigoStartupEvent>[] startupEventClasses = ClassUtils.getSubTypesOf(YigoStartupEvent.class);
			if (null != startupEventClasses && startupEventClasses.length > 0) {
				for (Class<YigoStartupEvent> startupEventClass : startupEventClasses) {
					YigoStartupEvent startupEvent = ClassUtils.instance(startupEventClass);
					logger.debug("处理启动事件类:" + startupEventClass.getName());
					startupEvent.process(ctx);
				}
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
		}
	}
	
	/**
	 * 从Spring读取数据源属性信息
	 * @param context
	 */
	private void initDataSource(ApplicationContext context) {
		try {
			if (context.containsBean(DATA_SOURCE_NAME)) {
				DataSource dataSource = (DataSource)context.getBean(DATA_SOURCE_NAME);
				// Matching is by exact class name, so subclasses and other pool types reach
				// neither factory and raise no error.
				if ("com.zaxxer.hikari.HikariDataSource".equals(dataSource.getClass().getName())) {
					HikariConnectionFactory.setDataSource(dataSource);
				} else if ("com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceWrapper".equals(dataSource.getClass().getName())) {
					DruidConnectionFactory.setDataSource(dataSource);
				}
			}
		}catch (Throwable e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
		}
	}
	
}
