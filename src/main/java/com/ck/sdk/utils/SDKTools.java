/*
 * Small helpers shared by the union SDK: debug logging under the CKSDK tag, a blank-string test
 * and manifest meta-data lookup.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 联运SDK工具
 */
public class SDKTools {

	public static final String TAG = "CKSDK";

	/**
	 * The manifest meta-data value as a string, or null when absent.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing bundle or key gives null; any other value becomes a string, so numeric
			// meta-data reads as its decimal text.
			if (info.metaData == null || !info.metaData.containsKey(name)) {
				return null;
			}
			return String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNullOrEmpty(String str) {
		// Strings of only whitespace count as empty.
		return str == null || str.trim().length() == 0;
	}

	public static void logd(String msg) {
		Log.d(TAG, msg);
	}
}
