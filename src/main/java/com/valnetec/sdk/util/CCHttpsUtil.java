/*
 * Performs a blocking HTTP GET and returns the whole body decoded as UTF-8.
 */
package com.valnetec.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求（微信接口用）
 */
public class CCHttpsUtil {

	/**
	 * Fetches url, with params (a query string, may be empty) appended, and returns the reply body.
	 * Throws on a network error or an HTTP error status.
	 */
	public static String HttpsGet(String url, String params) throws Exception {
		if (params != null && params.length() > 0) {
			// Uses "&" when the URL already has a query; e.g. "a?x=1" with "y=2" gives
			// "a?x=1&y=2", while "a" gives "a?y=2".
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// For an error status getInputStream throws, so the caller sees an exception;
			// connecting and reading each wait at most 15 seconds.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
