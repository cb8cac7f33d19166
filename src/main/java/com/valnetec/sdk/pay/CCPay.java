/*
 * Starts a payment: it records the game Activity, resets CCPayManager with a new order and
 * callback, and opens the payment-method page.
 */
package com.valnetec.sdk.pay;

import android.app.Activity;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayInfo;
import com.valnetec.sdk.ui.CCActivity;

/**
 * 支付入口：记下订单和回调，打开支付方式选择页
 */
public class CCPay {

	public static void startPay(Activity activity, String price, String name, String desc, String ext,
			CCPayCallback callback) {
		CCSystem.getInstance().setGameContext(activity);
		// Mind the argument order: price is passed third and becomes the order's money field.
		CCPayManager.getInstance().start(new CCPayInfo(name, desc, price, ext), callback);
		CCActivity.to("cc_pay_page_selectpayment", null);
	}
}
