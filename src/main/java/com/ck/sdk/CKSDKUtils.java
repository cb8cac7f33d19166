/*
 * Reads and writes ints and strings in the private SharedPreferences file CKSDK, committing each
 * write before returning.
 */
package com.ck.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 联运SDK的本地存储
 */
public class CKSDKUtils {

	private static final String SP_NAME = "CKSDK";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * -1 when the key is absent.
	 */
	public static int getInt(Context context, String key) {
		// -1 doubles as the absent marker, so a stored -1 cannot be told apart from no value.
		return sp(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}
}
