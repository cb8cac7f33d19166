// Stand-in for the QQ open SDK (not the real library): login opens the stand-in QQ app screen
// (AuthActivity) for a result, and onActivityResultData turns its reply into listener calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;
	private static boolean sPermissionGranted;
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	/**
	 * Context and authority are ignored and each call makes a new instance, while the real SDK
	 * uses both arguments and hands back one kept instance for the same app id.
	 */
	public static Tencent createInstance(String appId, Context context, String authority) {
		return new Tencent(appId);
	}

	/** The host app says the user agreed to its privacy terms; login refuses before that. */
	public static void setIsPermissionGranted(boolean granted) {
		sPermissionGranted = granted;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (!sPermissionGranted) {
			listener.onError(new UiError(-1, "permission not granted", null));
			return -1;
		}
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(AuthActivity.EXTRA_APP_ID, mToken.getAppId());
		intent.putExtra(AuthActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
			return true;
		}
		int error = data.getIntExtra(AuthActivity.EXTRA_ERROR, 0);
		if (error != 0) {
			listener.onError(new UiError(error, data.getStringExtra(AuthActivity.EXTRA_ERROR_MSG), null));
			return true;
		}
		try {
			listener.onComplete(new JSONObject(data.getStringExtra(AuthActivity.EXTRA_RESPONSE)));
		} catch (Exception e) {
			listener.onError(new UiError(-4, "bad login reply", String.valueOf(e)));
		}
		return true;
	}

	public void setAccessToken(String token, String expiresIn) {
		mToken.setAccessToken(token, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
