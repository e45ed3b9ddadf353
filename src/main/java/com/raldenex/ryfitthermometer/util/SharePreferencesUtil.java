/*
 * Wraps one private preferences file with typed reads and writes. Every getter returns the given
 * default when the key is absent. Every write uses commit, which finishes synchronously before the
 * call returns.
 */
package com.raldenex.ryfitthermometer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置与登录信息（同一个 SharedPreferences 文件）
 */
public class SharePreferencesUtil {

	/**
	 * Every helper opens this one file name, so keys such as session_id and login_pwd share a
	 * single namespace.
	 */
	private static final String FILE_NAME = "ryfit_thermometer";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}

	public static int getInteger(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}

	public static void addString(Context context, String key, String value) {
		// commit blocks the calling thread until the value is written.
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void addInteger(Context context, String key, int value) {
		getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void addLong(Context context, String key, long value) {
		getSharedPreferences(context).edit().putLong(key, value).commit();
	}
}
