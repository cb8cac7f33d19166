/*
 * Puts a string into a JSON object only when it has content.
 */
package com.valnetec.sdkmodel.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CCJsonUtil {

	/**
	 * 只放入非空的值
	 */
	public static void checkPut(JSONObject json, String key, String value) {
		// Null and "" are both skipped, so the key is left absent rather than stored empty.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
	}
}
