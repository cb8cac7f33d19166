/*
 * Stand-in for the real-name SDK's pay check (see RealNameSDK); not the real library. The stand-in
 * server's real-name records decide whether uid may pay.
 */
package com.cocosdk.realnamesdk;

import android.content.Context;

import org.json.JSONObject;

public class RealNameSDKPay {

	/** 0 the payment may go ahead, 208 needs certification, 399 minor or blocked. */
	public interface IRealNamePayListener {
		void onComplete(int code, String msg);
	}

	public static void realnamepay(Context context, String uid, String price, final IRealNamePayListener listener) {
		RealNameSDK.post("realname/pay", new RealNameSDK.Reply() {
			@Override
			public void on(JSONObject reply) {
				listener.onComplete(reply.optInt("code", -1), reply.optString("msg"));
			}
		}, "uid", uid, "price", price);
	}
}
