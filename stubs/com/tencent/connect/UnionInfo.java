// Stand-in for the QQ open SDK (not the real library): answers the union id of the user behind a
// valid token, derived from its openid, on the main thread as the real call answers later.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UnionInfo {
	private final QQToken mToken;

	public UnionInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUnionId(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new UiError(100016, "access token is not valid", null));
					return;
				}
				try {
					JSONObject reply = new JSONObject();
					reply.put("client_id", mToken.getAppId());
					reply.put("openid", mToken.getOpenId());
					reply.put("unionid", "UID_" + QQToken.digest("union:" + mToken.getOpenId()));
					listener.onComplete(reply);
				} catch (Exception e) {
					listener.onError(new UiError(-4, String.valueOf(e), null));
				}
			}
		});
	}
}
