package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.gitlab.summercattle.commons.exception.CommonException;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapperService;
import com.vellelia.scm.yigo.api.service.function.IFunctionProviderService;
import com.vellelia.scm.yigo.extend.function.AutoLoaderMidFunctionProvider;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.mid.base.SvrInfo;
import com.vellelia.yes.mid.parser.MidFunctionImplMap;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 单节点启动：平台运行时启动、上下文事务、启动监听器的注册、关闭
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StandaloneApplicationTest {

	static ConfigurableApplicationContext context;

	@BeforeAll
	static void start() {
		context = SpringApplication.run(StandaloneApplication.class, "--server.port=0",
				"--spring.datasource.url=jdbc:h2:mem:start;MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
	}

	@AfterAll
	static void close() {
		context.close();
	}

	static String readPara(String key) throws CommonException {
		return SessionUtils.processWithContext(ctx -> {
			List<String> values = new ArrayList<>();
			com.vellelia.yigo.struct.datatable.DataTable table = ctx.getDBManager()
					.execPrepareQuery("select ParaValue from SYS_Para where ParaKey=?", key);
			while (table.next()) {
				values.add(table.getString("ParaValue"));
			}
			return values.isEmpty() ? null : values.get(0);
		});
	}

	@Test
	@Order(1)
	void contextCommitsAndRollsBack() throws Exception {
		assertThat(readPara("PublicKey")).isNotBlank();

		SessionUtils.processWithContext((DefaultContext ctx) -> ctx.getDBManager()
				.execPrepareUpdate("insert into SYS_Para (ParaKey, ParaValue) values (?, ?)", "kept", "1"));
		assertThat(readPara("kept")).isEqualTo("1");

		assertThatThrownBy(() -> SessionUtils.processWithContext((DefaultContext ctx) -> {
			ctx.getDBManager().execPrepareUpdate("insert into SYS_Para (ParaKey, ParaValue) values (?, ?)", "lost", "1");
			throw new IllegalStateException("失败");
		})).isInstanceOf(CommonException.class).hasMessage("失败");
		assertThat(readPara("lost")).isNull();
	}

	@Test
	@Order(2)
	void startListenerRegistersServicesAndFunctions() throws Throwable {
		MetaService service = MetaFactory.getGlobalInstance().getEnhance("").getMetaExtService().get("Test_Echo");
		assertThat(service.getImpl()).isEqualTo(Echo.class.getName());
		List<IFunImplCluster> clusters = new ArrayList<>();
		for (IFunctionProvider provider : MidFunctionImplMap.getMidInstance().getProviders()) {
			if (provider instanceof AutoLoaderMidFunctionProvider) {
				clusters.addAll(Arrays.asList(provider.getClusters()));
			}
		}
		assertThat(clusters).contains(TestFunctions.CLUSTER);
	}

	@Test
	@Order(3)
	void stopRemovesTheWorkDirectory() {
		File workDir = new File(SvrInfo.getWorkDir());
		assertThat(new File(workDir, "core.properties")).isFile();
		context.close();
		assertThat(workDir).doesNotExist();
	}

	public static class TestServices implements IExtServiceWrapperService {

		@Override
		public String getPrefix() {
			return "Test";
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends IExtServiceWrapper>[] getWrappers() {
			return new Class[] { Echo.class };
		}
	}

	public static class Echo implements IExtServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, ArrayList<Object> args) {
			return args;
		}
	}

	public static class TestFunctions implements IFunctionProviderService {

		static final IFunImplCluster CLUSTER = new IFunImplCluster() {
		};

		@Override
		public IFunctionProvider getFunctionProvider() {
			return () -> new IFunImplCluster[] { CLUSTER };
		}
	}
}
