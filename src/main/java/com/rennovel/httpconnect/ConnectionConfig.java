package com.rennovel.httpconnect;

/**
 * Server addresses and the request signature. The config document's address is the setting
 * ddtr.config (a Java system property); LoadConfigRun fills the rest from it.
 */
public class ConnectionConfig {
	public static String CONFIG = System.getProperty("ddtr.config", "http://config.ddtr.example/config");

	public static final String MAIN_URL_HOST = "http://ddtr.example";
	public static String MAIN_URL = MAIN_URL_HOST;
	public static String BACK_UP_URL_HOST = MAIN_URL_HOST;

	public static final String mainServiceName = "ddtr";
	public static String serviceName = mainServiceName;

	public static final String SIGNATURE = "signature";
	public static final String PARAM = "param";
	public static final String SECRET_KEY = "ddtr-secret-key";

	public static boolean checkUpdate = false;
	public static int versionInServer = 0;
	public static int mustUpdate = 0;
}
