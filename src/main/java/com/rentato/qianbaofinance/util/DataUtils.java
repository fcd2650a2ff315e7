/*
 * Stores strings and booleans in four private SharedPreferences files reached through the
 * application instance. clearPreferences empties only the main file, while the phone number, login
 * password and update files keep their values. Every call looks its file up again, and each write
 * uses commit, which writes synchronously and blocks the calling thread until the value is saved.
 */
package com.rentato.qianbaofinance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentato.qianbaofinance.application.QianbaoApp;

/**
 * 本地存储: 主存储(退出登录时清空)以及手机号、登录密码、更新三个独立存储
 */
public class DataUtils {
	private static final String MAIN = "qianbao_data";
	private static final String IPHONE = "qianbao_iphone";
	private static final String PASSWORD = "qianbao_password";
	private static final String UPDATE = "qianbao_update";

	private static SharedPreferences getStore(String name) {
		return QianbaoApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getPreferences(String key, String defValue) {
		return getStore(MAIN).getString(key, defValue);
	}

	public static boolean getPreferences(String key, boolean defValue) {
		return getStore(MAIN).getBoolean(key, defValue);
	}

	public static void putPreferences(String key, String value) {
		// The main file holds both strings and booleans, so reading a key with the other type's
		// getter than the one it was written with throws ClassCastException.
		getStore(MAIN).edit().putString(key, value).commit();
	}

	public static void putPreferences(String key, boolean value) {
		getStore(MAIN).edit().putBoolean(key, value).commit();
	}

	/**
	 * 清空主存储(退出登录)
	 */
	public static void clearPreferences() {
		// Only the main file is emptied; a key stored through the phone, password or update
		// methods survives even if it has the same name.
		getStore(MAIN).edit().clear().commit();
	}

	public static String getIphonePreferences(String key, String defValue) {
		return getStore(IPHONE).getString(key, defValue);
	}

	public static void putIphonePreferences(String key, String value) {
		getStore(IPHONE).edit().putString(key, value).commit();
	}

	public static String getPassWordPreferences(String key, String defValue) {
		return getStore(PASSWORD).getString(key, defValue);
	}

	public static void putPassWordPreferences(String key, String value) {
		getStore(PASSWORD).edit().putString(key, value).commit();
	}

	public static String getUpdatePreferences(String key, String defValue) {
		return getStore(UPDATE).getString(key, defValue);
	}

	public static void putUpdatePreferences(String key, String value) {
		getStore(UPDATE).edit().putString(key, value).commit();
	}
}
