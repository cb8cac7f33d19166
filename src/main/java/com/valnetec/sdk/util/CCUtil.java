/*
 * Small helpers for resource lookup by name, tolerant JSON parsing, phone checks and random
 * strings.
 */
package com.valnetec.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;

import org.json.JSONObject;

public class CCUtil {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static String getResString(Context context, String name) {
		// getIdentifier gives 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	/**
	 * 控件 id 对应的资源名，没有名字时为 ""
	 */
	public static String getWidgetName(Context context, int id) {
		try {
			// A view without an id, or with an id that names no resource, makes this throw, which
			// turns into "".
			return context.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解析接口返回，无法解析时返回空对象
	 */
	public static JSONObject parseModelReturn(String result) {
		try {
			return new JSONObject(result);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * 0 为 11 位数字的手机号；为空返回 1001，否则返回 1011
	 */
	public static int CheckPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return 1001;
		}
		// Only the count of digits is checked, unlike isPhone; "12345678901" passes here but fails
		// isPhone, which wants 1 and then 3 to 9.
		if (!phone.matches("[0-9]{11}")) {
			return 1011;
		}
		return 0;
	}

	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	public static String getRandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		// Each character is drawn from the 62 letters and digits; a length of 0 or less gives "".
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}
}
