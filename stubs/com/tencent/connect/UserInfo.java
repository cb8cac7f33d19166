// Stand-in for the QQ open SDK (not the real library): answers the profile (nickname) of the user
// behind a valid token, derived from its openid, on the main thread as the real call answers later.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new UiError(100016, "access token is not valid", null));
					return;
				}
				try {
					String openId = mToken.getOpenId();
					// Only ret and nickname come back here; the real profile reply also holds
					// fields such as gender and avatar urls.
					JSONObject reply = new JSONObject();
					reply.put("ret", 0);
					reply.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
					listener.onComplete(reply);
				} catch (Exception e) {
					listener.onError(new UiError(-4, String.valueOf(e), null));
				}
			}
		});
	}
}
