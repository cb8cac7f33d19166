/*
 * Checks the agreement box, account and password, registers the account, then logs in with the
 * same credentials. A successful login stores the reply with the password added in encrypted form
 * and caches the user. It then logs an analytics event and either opens phone binding or reports
 * the login to the game. The agreement label toggles the checkbox, and two buttons open the
 * agreement and privacy pages.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.AESUtils;
import com.valnetec.sdk.util.CCCheckedUtils;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册：输入账号和密码注册，成功后用该账号密码登录。返回按钮回到账号登录页。
 */
public class CCPageRegistUser extends CCPage {
	private static CCPageRegistUser mInstance;
	private EditText mTvName;
	private EditText mTvPwd;
	/**
	 * Agreement checkbox; registration is refused with error 1000 until it is checked.
	 */
	private CheckBox mEula;

	public static CCPageRegistUser getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageRegistUser();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		mTvName = mContentView.findViewById(mContext.getResources().getIdentifier("ed_name", "id", mContext.getPackageName()));
		mTvPwd = mContentView.findViewById(mContext.getResources().getIdentifier("ed_pwd", "id", mContext.getPackageName()));
		mEula = mContentView.findViewById(mContext.getResources().getIdentifier("cb_eula", "id", mContext.getPackageName()));
		// Each listener is set only if the layout has that id.
		setButtonListener("bt_regist");
		setButtonListener("tv_eula");
		setButtonListener("bt_eula");
		setButtonListener("bt_eula_Privacy");
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first so btn_back still works; none of the names below match
		// btn_back.
		super.onClick(v);
		final String widgetName = CCUtil.getWidgetName(mContext, v.getId());
		if (widgetName.equals("bt_regist")) {
			onRegist(mTvName.getText().toString().trim(), mTvPwd.getText().toString().trim());
		} else if (widgetName.equals("tv_eula")) {
			// Tapping the label flips the checkbox, so the label acts as part of it.
			mEula.setChecked(!mEula.isChecked());
		} else if (widgetName.equals("bt_eula")) {
			CCActivity.to("cc_page_registration_agreement", null);
		} else if (widgetName.equals("bt_eula_Privacy")) {
			CCActivity.to("cc_page_registration_agreement_privacy", null);
		}
	}

	/**
	 * 与账号登录页相同的检查顺序：协议(1000)、空输入(1004)、密码少于 6 位(1007)。
	 */
	private void onRegist(final String username, final String password) {
		if (!mEula.isChecked()) {
			showErrorInfo(1000);
			return;
		}
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			showErrorInfo(1004);
			return;
		}
		// Length is counted after trimming in onClick, so "  12345 " counts 5 and is refused.
		if (password.length() < 6) {
			showErrorInfo(1007);
			return;
		}
		CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
		CCLoginModel.RegistUser(username, password, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				CCDialogOneUtils.loadingDismiss();
				// Login runs only when the register reply has error 0; otherwise foundModelError
				// has already shown the error.
				if (!foundModelError(result)) {
					onLogin(username, password);
				}
			}
		});
	}

	private void onLogin(String username, final String password) {
		CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
		// CheckPhone returning 0 selects type 2 and any other result selects type 1, which is
		// passed to LoginPassword.
		int type = CCUtil.CheckPhone(username) == 0 ? 2 : 1;
		CCLoginModel.LoginPassword(username, password, type, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				CCDialogOneUtils.loadingDismiss();
				// cc_login_type is written as "ok" on every reply, before the error check.
				CCCheckedUtils.putString(mContext, "cc_login_type", "ok");
				if (foundModelError(result)) {
					return;
				}
				JSONObject data;
				try {
					JSONObject datas = new JSONObject(result);
					data = datas.getJSONObject("data");
					// The password goes into the reply under paw, AES encrypted with
					// CCActivity.aestag, before the reply is saved.
					data.put("paw", AESUtils.encrypt(CCActivity.aestag, password));
					// The whole reply, now including paw, is saved so the logged-in user is built
					// from it.
					CCSystem.getInstance().saveLoginedUser(datas.toString());
				} catch (JSONException e) {
					// A reply that is not valid JSON or has no data object ends here with nothing
					// saved; the loading dialog is already closed.
					return;
				}
				CCCacheManager.getInstance(mContext).saveCacheUserOne(data);
				CCCacheManager.getInstance(mContext).saveCacheUser(data);
				final CCUser user = CCSystem.getInstance().getLoginedUser();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("from", "RegistUser");
				params.put("ltp", data.optString("ltp"));
				// The event records that the login came from registration, along with the reply's
				// ltp value.
				CCAnalyse.onEvent("CMDUNL_S", params, false);

				// 与账号登录页相同：未绑定手机(0)且强制绑定，或绑定状态未知时进入绑定页面
				String bind = data.optString("is_bind_phone");
				// Example: "0" with bind_type false skips binding, while a missing field reads as
				// "", which is not "1", so binding opens.
				if ("0".equals(bind) ? CCSystem.bind_type : !"1".equals(bind)) {
					Bundle bd = new Bundle();
					bd.putString("uid", user.getUid());
					CCActivity.to("cc_page_phone_bind", bd);
					return;
				}
				CCResult.sdkCallBack("0", user);
				// The success dialog shows the user name, or the phone number when the name is
				// empty.
				CCDialogUtil.success(TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn());
			}
		});
	}
}
