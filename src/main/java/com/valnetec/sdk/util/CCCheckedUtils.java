/*
 * Writes one string into the private "cc_checked" preferences file; apply saves it in the
 * background without reporting failure.
 */
package com.valnetec.sdk.util;

import android.content.Context;

public class CCCheckedUtils {
	private static final String PREFS = "cc_checked";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
