// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

public class SvrInfo {

	private static String workDir;

	private static String cacheName;

	private static String sessionCacheName;

	private static boolean needDebug;

	private static boolean logServicePackage;

	private static boolean kick = true;

	private static boolean guestKick = true;

	public static String getWorkDir() {
		return workDir;
	}

	public static void setWorkDir(String dir) {
		workDir = dir;
	}

	public static String getCacheName() {
		return cacheName;
	}

	public static void setCacheName(String name) {
		cacheName = name;
	}

	public static String getSessionCacheName() {
		return sessionCacheName;
	}

	public static void setSessionCacheName(String name) {
		sessionCacheName = name;
	}

	public static void setNeedDebug(boolean debug) {
		needDebug = debug;
	}

	public static void setLogServicePackage(boolean b) {
		logServicePackage = b;
	}

	public static boolean isKick() {
		return kick;
	}

	public static void setKick(boolean b) {
		kick = b;
	}

	public static void setGuestKick(boolean b) {
		guestKick = b;
	}
}
