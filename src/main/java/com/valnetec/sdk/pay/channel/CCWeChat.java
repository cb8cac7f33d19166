/*
 * Runs a WeChat wap payment in two calls. wapPay places the order, stores its id in CCPayManager
 * and opens the returned pay URL in a browser. queryResult later polls the server for that order
 * id. A failed order or a missing URL goes to the failure page instead.
 */
package com.valnetec.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

import org.json.JSONObject;

/**
 * 微信 wap 支付：下单后在浏览器打开支付地址，回到支付界面时查询结果
 */
public class CCWeChat {

	/** 回来后每 3 秒查询一次结果，收到第一次答复时由调用方取消 */
	public static CountDownTimer timer;

	public static void wapPay() {
		final CCPayManager manager = CCPayManager.getInstance();
		CCPayModel.makePayment(manager.getPayInfo(), manager.getPayType(), "", "", new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				JSONObject json = CCUtil.parseModelReturn(result);
				JSONObject data = json.optJSONObject("data");
				String payUrl = data == null ? "" : data.optString("pay_url");
				// error defaults to 2, so a reply without an error field is treated as a failure.
				if (json.optInt("error", 2) != 0 || TextUtils.isEmpty(payUrl)) {
					manager.goPayFail(CCPayResult.failMessage(result));
					return;
				}
				manager.setOrderId(data.optString("order_id"));
				Activity current = CCActivity.getCurrent();
				// 必须在将要回到前台的这个页面上设置
				CCActivity.setWX_WAP(true);
				current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
			}
		});
	}

	/**
	 * 查询最近一笔 wap 订单的支付结果
	 */
	public static void queryResult(final CCWXCallback callback) {
		CCDialogUtil.loading("正在查询支付结果...");
		// The order id is read once, so every tick queries the order that was current when polling
		// began.
		final String orderId = CCPayManager.getInstance().getOrderId();
		// Ticks every 3 s over 12 s, so up to four queries are sent, the first right at start;
		// each answer goes to the callback as it arrives.
		timer = new CountDownTimer(12000, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {
				CCPayModel.queryWXPayResult(orderId, new CCISDKHttpCallBackHandler() {
					@Override
					public void onCallBack(String result) {
						JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
						String payResult = data == null ? "" : data.optString("pay_result");
						// 没有结果的答复也算未支付，免得超时后再报一次失败
						callback.onWXCallback(TextUtils.isEmpty(payResult) ? "-1" : payResult,
								CCPayResult.failMessage(result));
					}
				});
			}

			@Override
			public void onFinish() {
			}
		};
		timer.start();
	}
}
