/*
 * Coin payment page. init fills in the balance from the page parameter and the price from the
 * current order. Pressing pay chains two requests, makePayment then payCoco, and calls succOrder
 * and the success callback only after both succeed. Any error goes to the failure page with the
 * server's message.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayInfo;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

import org.json.JSONObject;

/**
 * COCO 币支付：显示余额和价格；确认后先下单，再用余额支付该订单
 */
public class CCPageCoco extends CCPage {

	private static CCPageCoco mInstance;

	public static CCPageCoco getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageCoco();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		// The balance shown below falls back to "0" when the page was opened without one.
		CCPayInfo payInfo = CCPayManager.getInstance().getPayInfo();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_coco_balance")).setText(
				String.format(CCUtil.getResString(mContext, "cc_pay_balance"), mParam.getString("balance", "0")));
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_price")).setText(
				String.format(CCUtil.getResString(mContext, "cc_pay_price"), payInfo._money));
		setButtonListener("btn_pay");
	}

	@Override
	public void onClick(View v) {
		// Clicks on other buttons go to the base page's handling.
		if (!"btn_pay".equals(CCUtil.getWidgetName(mContext, v.getId()))) {
			super.onClick(v);
			return;
		}
		final CCPayManager manager = CCPayManager.getInstance();
		// The card number and password are empty, because coin payment needs none.
		CCPayModel.makePayment(manager.getPayInfo(), manager.getPayType(), "", "", new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				JSONObject json = CCUtil.parseModelReturn(result);
				JSONObject data = json.optJSONObject("data");
				if (json.optInt("error", 2) != 0 || data == null) {
					manager.goPayFail(CCPayResult.failMessage(result));
					return;
				}
				// The order id is stored before paying, so payCoco and succOrder use the same one.
				manager.setOrderId(data.optString("order_id"));
				CCPayModel.payCoco(manager.getOrderId(), manager.getPayInfo()._name, new CCISDKHttpCallBackHandler() {
					@Override
					public void onCallBack(String result) {
						// A missing error field counts as error 2, so it is treated as a failure.
						if (CCUtil.parseModelReturn(result).optInt("error", 2) != 0) {
							manager.goPayFail(CCPayResult.failMessage(result));
							return;
						}
						CCPayModel.succOrder(manager.getOrderId());
						CCPayResult.payCallbackSucc("0");
					}
				});
			}
		});
	}
}
