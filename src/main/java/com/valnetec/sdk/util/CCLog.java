/*
 * Sends all SDK log lines under the single tag "CCSDK", so one logcat filter shows them.
 */
package com.valnetec.sdk.util;

import android.util.Log;

public class CCLog {
	private static final String TAG = "CCSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
