/*
 * Keeps string values in a private SharedPreferences file apart from the DataUtils files, so
 * DataUtils.clearPreferences leaves them in place; each write commits synchronously.
 */
package com.rentato.qianbaofinance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentato.qianbaofinance.application.QianbaoApp;

/**
 * 第二个本地存储, 退出登录时不清空
 */
public class DataUtils2 {
	private static final String NAME = "qianbao_data2";

	private static SharedPreferences getStore() {
		return QianbaoApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getPreferences(String key, String defValue) {
		return getStore().getString(key, defValue);
	}

	public static void putPreferences(String key, String value) {
		getStore().edit().putString(key, value).commit();
	}
}
