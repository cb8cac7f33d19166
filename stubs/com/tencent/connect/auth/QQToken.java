// Stand-in for the QQ open SDK (not the real library): the session a login leaves (app id, token, openid, expiry).
package com.tencent.connect.auth;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	private long mExpireAt;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** expiresIn: seconds from now, as the login reply gives it. */
	public void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		try {
			mExpireAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpireAt = 0;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId) && System.currentTimeMillis() < mExpireAt;
	}

	/** 32 upper-case hex digits (MD5) of a text: the form openids and union ids take. */
	public static String digest(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
