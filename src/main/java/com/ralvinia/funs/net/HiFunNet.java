/*
 * Shared request base addresses, plus two mutable static strings that other screens read and that
 * start as "0".
 */
package com.ralvinia.funs.net;

public class HiFunNet {
	public static final String LOGIN_URL = "https://user.appsvc.example/cav/";
	public static final String MESSAGE_URL = "https://api.appsvc.example/api/";
	public static final String ANALY_URL = "https://user.appsvc.example/cav/";
	public static String signID = "0";
	/**
	 * AppStartActivity waits at startup while this holds a value other than empty or "0".
	 */
	public static String refreshCode = "0";
	public static void test() {
	}

}
