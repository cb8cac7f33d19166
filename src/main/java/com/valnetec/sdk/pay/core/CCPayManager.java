/*
 * Singleton holding the state of the one payment in progress. start resets it, pages set the pay
 * type and order id as the flow goes on, and getCallback exposes the game's callback.
 */
package com.valnetec.sdk.pay.core;

import android.os.Bundle;

import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.entity.CCPayInfo;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.ui.CCActivity;

/**
 * 当前这笔支付：订单、所选支付方式、服务器下的订单号和游戏的回调
 */
public class CCPayManager {

	private static CCPayManager mInstance;
	private CCPayInfo mPayInfo;
	private CCPayType mPayType;
	private String mOrderId;
	private CCPayCallback mCallback;

	public static CCPayManager getInstance() {
		if (mInstance == null) {
			mInstance = new CCPayManager();
		}
		return mInstance;
	}

	/**
	 * 开始一笔新的支付，之前的支付方式和订单号作废
	 */
	public void start(CCPayInfo payInfo, CCPayCallback callback) {
		mPayInfo = payInfo;
		mCallback = callback;
		// Clearing these stops a pay type or order id from an earlier payment being reused;
		// getPayType returns null until a method is chosen.
		mPayType = null;
		mOrderId = null;
	}

	public CCPayInfo getPayInfo() {
		return mPayInfo;
	}

	public CCPayType getPayType() {
		return mPayType;
	}

	public void setPayType(CCPayType payType) {
		mPayType = payType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public CCPayCallback getCallback() {
		return mCallback;
	}

	/**
	 * 打开支付失败页，显示原因；关闭该页时通知游戏支付失败
	 */
	public void goPayFail(String msg) {
		// The message reaches the page under the key msg, which CCPagePayFailed shows and later
		// passes to payCallbackFail.
		Bundle params = new Bundle();
		params.putString("msg", msg);
		CCActivity.to("cc_pay_page_payfailed", params);
	}
}
