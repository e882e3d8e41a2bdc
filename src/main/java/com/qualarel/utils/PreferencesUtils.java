/*
 * Reads and writes settings in one private SharedPreferences file named by NAME. Each getter
 * returns a fixed default when the key is absent.
 */
package com.qualarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用设置(同一个SharedPreferences文件)
 * 
 */
public class PreferencesUtils {
	private static final String NAME = "qualarel";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 没有时返回null；putString(key, null)即删除 **/
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when this returns. Called on the
		// main thread, it blocks that thread for the write.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 没有时返回false **/
	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/** 没有时返回-1 **/
	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key.
		return getPreferences(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
