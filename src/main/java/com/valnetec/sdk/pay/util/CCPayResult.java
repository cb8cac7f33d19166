/*
 * Builds the JSON result for the pay callback, finishes the current SDK activity, then calls the
 * callback held by CCPayManager. Codes are "0" for success, "-1" for a user cancel and "1" for any
 * other failure. failMessage picks the text to report for a failed server reply.
 */
package com.valnetec.sdk.pay.util;

import android.app.Activity;
import android.text.TextUtils;

import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.util.CCResultUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把支付结果交给 startPay 的回调，并关闭支付界面
 */
public class CCPayResult {

	public static void payCallbackSucc(String msg) {
		callBack("0", msg);
	}

	/**
	 * @param msg
	 *            "-1" 为用户取消，其余为失败原因
	 */
	public static void payCallbackFail(String msg) {
		// Example: payCallbackFail("-1") gives code "-1", while payCallbackFail("timeout") gives
		// code "1" with msg "timeout".
		callBack("-1".equals(msg) ? "-1" : "1", msg);
	}

	/**
	 * 接口返回的失败原因：data.msg，否则 res 的说明，否则 "支付失败"
	 */
	public static String failMessage(String result) {
		JSONObject json = CCUtil.parseModelReturn(result);
		JSONObject data = json.optJSONObject("data");
		String msg = data == null ? "" : data.optString("msg");
		if (TextUtils.isEmpty(msg)) {
			// Without data.msg, the res code is mapped to a description; a missing res reads as 0.
			msg = CCResultUtil.getErrorDescription(json.optInt("res", 0));
		}
		return TextUtils.isEmpty(msg) ? "支付失败" : msg;
	}

	private static void callBack(String code, String msg) {
		CCPayType payType = CCPayManager.getInstance().getPayType();
		JSONObject ret = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			// type is empty when no pay type has been chosen yet, for example on a failure before
			// any way was clicked.
			info.put("type", payType == null ? "" : payType._type);
			info.put("msg", msg);
			ret.put("cc_code", code);
			// cc_info holds a JSON string nested in the result, not a nested object.
			ret.put("cc_info", info.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCLog.d("pay result " + ret);
		Activity current = CCActivity.getCurrent();
		if (current != null) {
			// The activity is finished before the callback runs, so the game receives the result
			// while the pay screen is already closing.
			current.finish();
		}
		CCPayCallback callback = CCPayManager.getInstance().getCallback();
		if (callback != null) {
			callback.onPayCallback(ret.toString());
		}
	}
}
