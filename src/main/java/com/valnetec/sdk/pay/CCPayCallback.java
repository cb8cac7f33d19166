/*
 * Callback that receives the final payment result as JSON text.
 */
package com.valnetec.sdk.pay;

/**
 * 支付结果回调：{"cc_code":"0|-1|1","cc_info":"{\"type\":…}"}
 */
public interface CCPayCallback {
	void onPayCallback(String ret);
}
