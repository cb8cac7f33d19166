/*
 * Reads the name and id number from the page, checks that both are filled, then posts them with
 * statistics fields as an encoded data parameter to the cert endpoint while a loading dialog
 * shows. An error reply is shown on the page through foundModelError. Success closes the current
 * activity and then notifies the cert callback.
 */
package com.valnetec.sdk.ui.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCBase64;
import com.valnetec.sdkmodel.util.CCDateStatistical;

import org.json.JSONObject;

/**
 * 实名认证页：姓名和身份证号交给服务器，通过后回调 CCSdk.realNameCert 的 {"state":"0"}
 */
public class CCPageCert extends CCPage {

	private static CCPageCert mInstance;
	private EditText et_name;
	private EditText et_idcard;

	public static CCPageCert getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageCert();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		// The fields are looked up after super.init, which inflated the layout they live in.
		et_name = mContentView.findViewById(mContext.getResources().getIdentifier("et_name", "id", mContext.getPackageName()));
		et_idcard = mContentView.findViewById(mContext.getResources().getIdentifier("et_idcard", "id", mContext.getPackageName()));
		setButtonListener("btn_cert");
		// btn_cert is registered so onFinish removes its listener.
		mWidgetsToRelease.add(mContentView.findViewById(mContext.getResources().getIdentifier("btn_cert", "id", mContext.getPackageName())));
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, so btn_back still goes back.
		super.onClick(v);
		if ("btn_cert".equals(CCUtil.getWidgetName(mContext, v.getId()))) {
			cert();
		}
	}

	private void cert() {
		String name = et_name.getText().toString().trim();
		String idno = et_idcard.getText().toString().trim();
		// The checks run on trimmed text, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idno)) {
			showErrorInfos("请输入姓名和身份证号码");
			return;
		}
		CCUser user = CCSystem.getInstance().getLoginedUser();
		JSONObject baseData = CCDateStatistical.Statistical(mContext);
		JSONObject object = new JSONObject();
		try {
			// Real-name records are kept per open id (coco), the id the real-name SDK is given.
			baseData.put("uid", user == null ? "" : user.getCoco());
			baseData.put("name", name);
			baseData.put("idno", idno);
			// The payload is the statistics JSON with uid, name and idno added, UTF-8 encoded,
			// then Base64 encoded, then passed through CCPayModel.ckEncode.
			object.put("data", CCPayModel.ckEncode(CCBase64.encode(baseData.toString().getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.base() + "cert", object),
				new CCBaseSDKResponseHandler() {
					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						CCDialogOneUtils.loadingDismiss();
						CCLog.i("cert return: " + returnCode + " " + returnMessage);
						// A transport failure, meaning a non-zero returnCode, becomes an error
						// reply with res 3, so it shows the same way as a server-side error.
						if (foundModelError(returnCode != 0 ? "{\"error\":1,\"res\":3}" : returnMessage)) {
							return;
						}
						// The activity is finished before the callback, so the game gets the
						// result while the page is closing.
						CCActivity.getCurrent().finish();
						if (CCSdk.getCertCallback() != null) {
							CCSdk.getCertCallback().onCallback("{\"state\":\"0\"}");
						}
					}
				});
	}
}
