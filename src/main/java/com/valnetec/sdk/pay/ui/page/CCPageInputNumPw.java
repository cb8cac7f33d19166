/*
 * Card payment page that shows the chosen card and denomination from its parameters. On pay it
 * trims both inputs and stops with an on-page message if either is empty. Otherwise it sends them
 * with the current order and pay type to makePayment. Success needs error 0, a data object and a
 * sign that passes rsaSignatureVerification; only then is the order id stored, succOrder sent and
 * success reported.
 */
package com.valnetec.sdk.pay.ui.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

import org.json.JSONObject;

/**
 * 充值卡卡号和卡密输入：用所选的卡和面额下单，已支付的答复验过签名才算成功
 */
public class CCPageInputNumPw extends CCPage {

	private static CCPageInputNumPw mInstance;
	private EditText mCardNum;
	private EditText mCardPwd;

	public static CCPageInputNumPw getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageInputNumPw();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_card_info")).setText(mParam.getString("card_name")
				+ " " + String.format(CCUtil.getResString(mContext, "cc_pay_deno"), mParam.getString("deno")));
		mCardNum = (EditText) CCPayUtils.findView(mContext, mContentView, "et_card_num");
		mCardPwd = (EditText) CCPayUtils.findView(mContext, mContentView, "et_card_pw");
		setButtonListener("btn_pay");
	}

	@Override
	public void onClick(View v) {
		if (!"btn_pay".equals(CCUtil.getWidgetName(mContext, v.getId()))) {
			super.onClick(v);
			return;
		}
		// Because of the trim, input made only of spaces counts as empty.
		String cardNo = mCardNum.getText().toString().trim();
		String cardPwd = mCardPwd.getText().toString().trim();
		// The number is checked before the password, so when both are empty only the number
		// message shows.
		if (TextUtils.isEmpty(cardNo)) {
			showErrorInfos(CCUtil.getResString(mContext, "cc_pay_input_num"));
			return;
		}
		if (TextUtils.isEmpty(cardPwd)) {
			showErrorInfos(CCUtil.getResString(mContext, "cc_pay_input_pw"));
			return;
		}
		final CCPayManager manager = CCPayManager.getInstance();
		CCPayModel.makePayment(manager.getPayInfo(), manager.getPayType(), cardNo, cardPwd,
				new CCISDKHttpCallBackHandler() {
					@Override
					public void onCallBack(String result) {
						JSONObject json = CCUtil.parseModelReturn(result);
						JSONObject data = json.optJSONObject("data");
						// A missing sign field passes an empty string to the verifier rather than
						// skipping the check.
						if (json.optInt("error", 2) != 0 || data == null
								|| !CCPayModel.rsaSignatureVerification(data.optString("sign"))) {
							manager.goPayFail(CCPayResult.failMessage(result));
							return;
						}
						// The order id is recorded only on success, so a failed attempt leaves the
						// previous value in place.
						manager.setOrderId(data.optString("order_id"));
						CCPayModel.succOrder(manager.getOrderId());
						CCPayResult.payCallbackSucc("0");
					}
				});
	}
}
