/*
 * encode yields one unbroken line; decode accepts line breaks and throws IllegalArgumentException
 * on malformed input.
 */
package com.valnetec.sdkmodel.util;

import android.util.Base64;

/**
 * 接口数据的 Base64 编解码
 */
public class CCBase64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
