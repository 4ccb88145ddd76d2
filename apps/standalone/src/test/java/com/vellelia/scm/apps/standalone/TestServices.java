/*
 * Extensions the server picks up at start, used by ServiceCallsTest over HTTP. There is a custom
 * DictService command, a LoadFormData filter, an unsafe Sum service and two mobile services, and
 * every wrapper set uses the prefix Test. EchoCmd and Hello return the session's user ID so tests
 * can check which session ran them. LoadFilter records each loaded oid in a static list that tests
 * clear and read.
 */
package com.vellelia.scm.apps.standalone;

import com.vellelia.scm.yigo.api.mobile.FileData;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapperService;
import com.vellelia.scm.yigo.api.service.annotation.CustomCmdInfo;
import com.vellelia.scm.yigo.api.service.annotation.ServiceFilterInfo;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtServiceWrapper;
import com.vellelia.scm.yigo.api.service.ext.IUnsafeExtServiceWrapperService;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Services the tests register the way a solution does: found on the class path at start.
 */
public class TestServices {

	/**
	 * Bound to DictService with cmd TestEcho; replies with the itemKey received and the session's
	 * user ID.
	 */
	@CustomCmdInfo(serviceId = "DictService/TestEcho/*")
	public static class EchoCmd implements ICustomCmd {

		@Override
		public Object doCmd(IServiceContext context, Map<String, Object> args) {
			return new JSONObject().put("itemKey", args.get("itemKey")).put("userID", context.getEnv().getUserID());
		}
	}

	/**
	 * Runs for LoadFormData beside the access log's filter ("*"): notes the OIDs loaded.
	 */
	@ServiceFilterInfo(serviceId = "LoadFormData/*")
	public static class LoadFilter implements IServiceFilter {

		/**
		 * Static and copy-on-write because the server's request threads add to it while the test
		 * thread reads it; tests clear it before use.
		 */
		static final List<Object> LOADED = new CopyOnWriteArrayList<>();

		@Override
		public void preProcess(IServiceContext context, Map<String, Object> args) {
			// Records the raw oid argument, for example "100" for a load with oid=100; the other
			// hooks do nothing.
			LOADED.add(args.get("oid"));
		}

		@Override
		public void postProcess(IServiceContext context, Map<String, Object> args) {
		}

		@Override
		public void errorProcess(IServiceContext context, Map<String, Object> args, Throwable e) {
		}

		@Override
		public void finalProcess(IServiceContext context, Map<String, Object> args) {
		}

		@Override
		public void checkSecurity(IServiceContext context, Map<String, Object> args) {
		}
	}

	/**
	 * Makes Sum callable as Test_Sum through the unsafe invoker.
	 */
	public static class UnsafeServices implements IUnsafeExtServiceWrapperService {

		@Override
		public String getPrefix() {
			return "Test";
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends IUnsafeExtServiceWrapper>[] getWrappers() {
			return new Class[] { Sum.class };
		}
	}

	public static class Sum implements IUnsafeExtServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, ArrayList<Object> args) {
			// Adds each argument through its toString form, so 1 and 2.5 give 3.5 and an empty
			// list gives 0. A non-numeric argument throws NumberFormatException.
			BigDecimal sum = BigDecimal.ZERO;
			for (Object arg : args) {
				sum = sum.add(new BigDecimal(arg.toString()));
			}
			return sum;
		}
	}

	/**
	 * Exposes Hello and Download to /mobile/invoke as Test_Hello and Test_Download.
	 */
	public static class MobileServices implements IMobileServiceWrapperService {

		@Override
		public String getPrefix() {
			return "Test";
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<? extends IMobileServiceWrapper>[] getWrappers() {
			return new Class[] { Hello.class, Download.class };
		}
	}

	public static class Hello implements IMobileServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, List<FileData> files, Map<String, Object> args) {
			// Echoes the who argument as hello, together with the session's user ID.
			return new JSONObject().put("hello", args.get("who")).put("userID", context.getEnv().getUserID());
		}
	}

	public static class Download implements IMobileServiceWrapper {

		@Override
		public Object doCmd(DefaultContext context, List<FileData> files, Map<String, Object> args) {
			// Returning a FileData makes the reply a file: the UTF-8 bytes of 你好 named hello.txt.
			return new FileData("hello.txt", "你好".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}
}
