/*
 * Starts the application with SpringApplication on an in-memory H2 database in MySQL mode and runs
 * ordered tests against it. They cover the transactions of processWithContext, the services and
 * function providers registered at start, and removal of the work directory on close. Test 3
 * closes the shared context. Tests 4 and 5 then each start and close a separate context: one over
 * a solution without settings, one whose datasource password is RSA-encrypted.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.gitlab.summercattle.commons.exception.CommonException;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IExtServiceWrapperService;
import com.vellelia.scm.yigo.api.service.function.IFunctionProviderService;
import com.vellelia.scm.yigo.extend.function.AutoLoaderMidFunctionProvider;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.yes.common.encrypt.RSA;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yes.mid.base.DBDSNItem;
import com.vellelia.yes.mid.base.SvrInfo;
import com.vellelia.yes.mid.parser.MidFunctionImplMap;
import com.vellelia.yigo.meta.enhance.MetaService;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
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
		context = run("start");
	}

	/**
	 * Each database name gives its own in-memory H2 database, and port 0 lets the server take any
	 * free port. Extra arguments are appended after the defaults.
	 */
	static ConfigurableApplicationContext run(String database, String... args) {
		List<String> all = new ArrayList<>(Arrays.asList("--server.port=0",
				"--spring.datasource.url=jdbc:h2:mem:" + database + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"));
		all.addAll(Arrays.asList(args));
		return SpringApplication.run(StandaloneApplication.class, all.toArray(new String[0]));
	}

	@AfterAll
	static void close() {
		context.close();
	}

	/**
	 * Returns the first ParaValue stored for the key, or null when no row matches; it runs in a
	 * context of its own.
	 */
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
		// A public key must already be in SYS_Para after start.
		assertThat(readPara("PublicKey")).isNotBlank();

		SessionUtils.processWithContext((DefaultContext ctx) -> ctx.getDBManager()
				.execPrepareUpdate("insert into SYS_Para (ParaKey, ParaValue) values (?, ?)", "kept", "1"));
		assertThat(readPara("kept")).isEqualTo("1");

		// The exception thrown inside comes back as a CommonException with the same message, and
		// the insert before it is rolled back, so the key lost is not found.
		assertThatThrownBy(() -> SessionUtils.processWithContext((DefaultContext ctx) -> {
			ctx.getDBManager().execPrepareUpdate("insert into SYS_Para (ParaKey, ParaValue) values (?, ?)", "lost", "1");
			throw new IllegalStateException("失败");
		})).isInstanceOf(CommonException.class).hasMessage("失败");
		assertThat(readPara("lost")).isNull();
	}

	@Test
	@Order(2)
	void startListenerRegistersServicesAndFunctions() throws Throwable {
		// Test_Echo must be backed by Echo below, which the nested TestServices registers under
		// the prefix Test.
		MetaService service = MetaFactory.getGlobalInstance().getEnhance("").getMetaExtService().get("Test_Echo");
		assertThat(service.getImpl()).isEqualTo(Echo.class.getName());
		List<IFunImplCluster> clusters = new ArrayList<>();
		for (IFunctionProvider provider : MidFunctionImplMap.getMidInstance().getProviders()) {
			// Only auto-loading providers are searched, so finding CLUSTER shows TestFunctions was
			// picked up at start.
			if (provider instanceof AutoLoaderMidFunctionProvider) {
				clusters.addAll(Arrays.asList(provider.getClusters()));
			}
		}
		assertThat(clusters).contains(TestFunctions.CLUSTER);
	}

	@Test
	@Order(3)
	void stopRemovesTheWorkDirectory() {
		// core.properties exists in the work directory while running; after close, the whole
		// directory must be gone.
		File workDir = new File(SvrInfo.getWorkDir());
		assertThat(new File(workDir, "core.properties")).isFile();
		context.close();
		assertThat(workDir).doesNotExist();
	}

	@Test
	@Order(4)
	void aMasterWithQuartzStartsOnASolutionWithoutSettings() {
		// A separate database and a class-path solution: with quartz enabled, start must still
		// succeed, and the meta factory then has no setting.
		try (ConfigurableApplicationContext bare = run("bare", "--yigo.quartz.enabled=true", "--yigo.solution.path=classpath:bare-solution")) {
			assertThat(MetaFactory.getGlobalInstance().getSetting()).isNull();
		}
	}

	/**
	 * Without DSNPKL the private key is read from dsn.pkl in the work directory
	 */
	@Test
	@Order(5)
	void anEncryptedDsnPasswordIsOpenedWithTheKeyFileOfTheWorkDirectory() throws Exception {
		// Makes a new RSA key pair and writes the Base64 private key to dsn.pkl, next to a
		// server.properties that turns EncryptDSN on. The password is given as
		// Base64(hex(RSA(public key, "secret"))), the client format.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		File dir = Files.createTempDirectory("dsn").toFile();
		Files.write(new File(dir, "server.properties").toPath(), "EncryptDSN=true\nFileSessionPKL=false\nMaster=true\n".getBytes());
		Files.write(new File(dir, "dsn.pkl").toPath(), Base64.encodeBase64String(pair.getPrivate().getEncoded()).getBytes());
		byte[] password = new RSA().encryptByPublic("secret".getBytes(StandardCharsets.UTF_8),
				Base64.encodeBase64String(pair.getPublic().getEncoded()));
		// The two files are passed as props-prepare resources 4 and 5; the DSN named yigo must
		// then hold the decrypted password "secret".
		try (ConfigurableApplicationContext encrypted = run("encrypted",
				"--spring.datasource.password=" + Base64.encodeBase64String(Hex.encodeHexString(password).getBytes()),
				"--yigo.props-prepare.resources[4]=file:" + dir + "/server.properties",
				"--yigo.props-prepare.resources[5]=file:" + dir + "/dsn.pkl")) {
			assertThat(((DBDSNItem) CoreSetting.getInstance().getDSNCollection().getDSNItem("yigo")).getPassword()).isEqualTo("secret");
		}
	}

	/**
	 * Prefix Test plus the wrapper name Echo gives the service name Test_Echo.
	 */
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

	/**
	 * Returns its argument list unchanged, which /servlet callers read back as data.
	 */
	public static class Echo implements IExtServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, ArrayList<Object> args) {
			return args;
		}
	}

	public static class TestFunctions implements IFunctionProviderService {

		/**
		 * An empty cluster; test 2 looks for this exact instance among the auto-loaded clusters.
		 */
		static final IFunImplCluster CLUSTER = new IFunImplCluster() {
		};

		@Override
		public IFunctionProvider getFunctionProvider() {
			return () -> new IFunImplCluster[] { CLUSTER };
		}
	}
}
