/*
 * Reads and writes values in a private SharedPreferences file named "config", opened on every
 * call.
 */
package com.allatro.startpoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置，保存在应用的 "config" 文件中（与 StartPointApp 打开的相同）
 */
public class PrefUtils {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * defValue is returned when the key has never been stored.
	 */
	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether it succeeded, but the result is dropped
		// here, as in the other put methods.
		getSp(context).edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}
}
