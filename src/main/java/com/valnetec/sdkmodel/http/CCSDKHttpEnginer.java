/*
 * Sends one POST on a new thread and reports back on the main thread through the given handler,
 * whether the request succeeded or not.
 */
package com.valnetec.sdkmodel.http;

import android.os.Handler;
import android.os.Looper;

import com.valnetec.sdk.util.CCLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发送请求，结果回到主线程
 */
public class CCSDKHttpEnginer {
	private static final int TIMEOUT = 15000;

	public static void sendNetworkRequest(final CCSDKHttpPost post, final CCBaseSDKResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 stays the code when the connection fails before a status is read; any status
				// other than 200 is passed on as is, with an empty body.
				int code = -1;
				String body = "";
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(post.url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", post.contentType);
					OutputStream os = conn.getOutputStream();
					os.write(post.body.getBytes("UTF-8"));
					os.close();
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = read(conn.getInputStream());
						// 0 replaces 200 so callers test returnCode against 0; an exception while
						// reading leaves 200 and an empty body, which callers also treat as
						// failure.
						code = 0;
					}
				} catch (Exception e) {
					CCLog.e("request " + post.url + " failed: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int returnCode = code;
				final String returnMessage = body;
				// Posting to the main looper lets handlers touch views; it runs after failures
				// too, so every request gets a callback.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onCallBack(returnCode, returnMessage);
					}
				});
			}
		}, "CCSDKHttp").start();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toString("UTF-8");
	}
}
