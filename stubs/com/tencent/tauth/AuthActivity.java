// Stand-in for the QQ app's authorisation screen (not the real app): it asks the user to let the
// calling app log in with the QQ account on this device and replies with a token and an openid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.connect.auth.QQToken;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * In the real SDK this class only receives the web login's redirect and draws no screen of its
 * own; here it shows a consent screen and builds the login reply itself.
 */
public class AuthActivity extends Activity implements View.OnClickListener {
	static final String EXTRA_APP_ID = "appid";
	static final String EXTRA_SCOPE = "scope";
	static final String EXTRA_RESPONSE = "key_response";
	static final String EXTRA_ERROR = "key_error_code";
	static final String EXTRA_ERROR_MSG = "key_error_msg";
	private static final SecureRandom RANDOM = new SecureRandom();
	private String mAppId;
	private String mUin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("third_qq_auth", "layout", getPackageName()));
		mAppId = getIntent().getStringExtra(EXTRA_APP_ID);
		// The QQ account signed in on this device: made once, then kept.
		SharedPreferences sp = getSharedPreferences("standin_qq_app", MODE_PRIVATE);
		mUin = sp.getString("uin", null);
		if (mUin == null) {
			mUin = String.valueOf(100000000 + RANDOM.nextInt(900000000));
			sp.edit().putString("uin", mUin).apply();
		}
		((TextView) find("qq_auth_info")).setText("QQ " + mUin + "\n授权应用 " + mAppId + " 使用你的QQ帐号登录（"
				+ getIntent().getStringExtra(EXTRA_SCOPE) + "）");
		find("qq_auth_ok").setOnClickListener(this);
		find("qq_auth_cancel").setOnClickListener(this);
	}

	private View find(String id) {
		return findViewById(getResources().getIdentifier(id, "id", getPackageName()));
	}

	@Override
	public void onClick(View v) {
		if (v != find("qq_auth_ok")) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		if (TextUtils.isEmpty(mAppId)) {
			data.putExtra(EXTRA_ERROR, 110406);
			data.putExtra(EXTRA_ERROR_MSG, "app id is empty");
		} else {
			try {
				String openId = QQToken.digest(mAppId + ":" + mUin);
				JSONObject reply = new JSONObject();
				reply.put("ret", 0);
				reply.put("openid", openId);
				reply.put("access_token", QQToken.digest(openId + ":" + RANDOM.nextLong()));
				reply.put("expires_in", "7776000");
				data.putExtra(EXTRA_RESPONSE, reply.toString());
			} catch (Exception e) {
				data.putExtra(EXTRA_ERROR, -4);
				data.putExtra(EXTRA_ERROR_MSG, String.valueOf(e));
			}
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
