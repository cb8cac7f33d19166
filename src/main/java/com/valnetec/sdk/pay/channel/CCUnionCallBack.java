/*
 * Maps a UnionPay result Intent onto the shared payment outcome.
 */
package com.valnetec.sdk.pay.channel;

import android.content.Intent;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayConstant;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.pay.util.CCPayResult;

/**
 * 银联支付界面返回的结果：extra "pay_result" 为 success / fail / cancel
 */
public class CCUnionCallBack {

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Intents without extras or without pay_result are ignored, and no result is reported for
		// them.
		if (data == null || data.getExtras() == null) {
			return;
		}
		String payResult = data.getExtras().getString("pay_result");
		if (payResult == null) {
			return;
		}
		// Records UnionPay as the current pay type before reporting, so the result handlers see
		// it.
		CCPayManager.getInstance().setPayType(new CCPayType(CCPayConstant.COCO_TYPE.COCO_UNION,
				CCPayConstant.COCO_TYPE.COCO_UNION.way));
		// The comparisons ignore case, and an unrecognized value reports nothing; fail opens the
		// failure page, while cancel reports -1 directly.
		if (payResult.equalsIgnoreCase("success")) {
			CCPayResult.payCallbackSucc("0");
		} else if (payResult.equalsIgnoreCase("fail")) {
			CCPayManager.getInstance().goPayFail("银联支付失败");
		} else if (payResult.equalsIgnoreCase("cancel")) {
			CCPayResult.payCallbackFail("-1");
		}
	}
}
