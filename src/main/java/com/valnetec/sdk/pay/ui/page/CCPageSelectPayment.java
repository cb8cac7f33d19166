/*
 * Shows the goods name and price from the current CCPayInfo, then asks the server for the pay list
 * and reveals the preset button of each listed way whose type COCO_TYPE knows. The listed ways are
 * kept in mWays by type and the balance in mBalance, so onClick can route by the clicked button's
 * id name. A coin way opens the balance page, card ways open the card type page, and the WeChat
 * wap way starts that payment directly. btn_close reports a user cancel.
 */
package com.valnetec.sdk.pay.ui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.pay.channel.CCWeChat;
import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayConstant.COCO_TYPE;
import com.valnetec.sdk.pay.entity.CCPayInfo;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付方式选择：显示商品和价格，按服务器的支付方式列表显示各方式的按钮（id 为 "pay_" + 类型名）。关闭即取消支付
 */
public class CCPageSelectPayment extends CCPage {

	private static CCPageSelectPayment mInstance;
	/** 服务器列出的支付方式，按类型名 */
	private Map<String, JSONObject> mWays = new HashMap<String, JSONObject>();
	/**
	 * Balance from the pay list reply, "0" when the reply has no data or no balance; it is passed
	 * on to the coin payment page.
	 */
	private String mBalance = "0";

	public static CCPageSelectPayment getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageSelectPayment();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		CCPayInfo payInfo = CCPayManager.getInstance().getPayInfo();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_goods_name")).setText(payInfo._name);
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_price")).setText(
				String.format(CCUtil.getResString(mContext, "cc_pay_price"), payInfo._money));
		setButtonListener("btn_close");
		// Listeners go on every possible pay_ button up front; the buttons stay hidden until
		// showWays reveals the ones the server lists.
		for (COCO_TYPE type : COCO_TYPE.values()) {
			setButtonListener("pay_" + type.way);
		}
		// Cleared before each request so ways listed on an earlier visit of this shared instance
		// are not kept.
		mWays.clear();
		CCPayModel.getPayList(new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				showWays(result);
			}
		}, mContext);
	}

	private void showWays(String result) {
		JSONObject json = CCUtil.parseModelReturn(result);
		// A missing error field counts as 2, so anything but an explicit error 0 ends the payment
		// as a failure with the server's message.
		if (json.optInt("error", 2) != 0) {
			CCPayManager.getInstance().goPayFail(CCPayResult.failMessage(result));
			return;
		}
		JSONObject data = json.optJSONObject("data");
		JSONArray list = data == null ? null : data.optJSONArray("list");
		mBalance = data == null ? "0" : data.optString("balance", "0");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject way = list.optJSONObject(i);
			String type = way == null ? "" : way.optString("type");
			// A way is shown only if the layout has a Button with id pay_ plus its type and
			// COCO_TYPE.of recognises that type; for example, a type "x" with no pay_x button is
			// ignored.
			View button = CCPayUtils.findView(mContext, mContentView, "pay_" + type);
			if (button instanceof Button && COCO_TYPE.of(type) != null) {
				mWays.put(type, way);
				((Button) button).setText(way.optString("name"));
				button.setVisibility(View.VISIBLE);
				mWidgetsToRelease.add(button);
			}
		}
	}

	@Override
	public void onClick(View v) {
		String name = CCUtil.getWidgetName(mContext, v.getId());
		if ("btn_close".equals(name)) {
			// "-1" makes CCPayResult report a user cancel and close the page.
			CCPayResult.payCallbackFail("-1");
			return;
		}
		// substring(4) strips "pay_"; only ways the server listed are handled here, and a name
		// such as "pay_abc" with no entry in mWays falls to the base handler.
		JSONObject way = name.startsWith("pay_") ? mWays.get(name.substring(4)) : null;
		if (way == null) {
			super.onClick(v);
			return;
		}
		String type = name.substring(4);
		// This is never null here, because showWays stores only types that COCO_TYPE.of
		// recognises.
		COCO_TYPE cocoType = COCO_TYPE.of(type);
		// The pay type is stored before navigating so later pages and CCPayResult can read it.
		CCPayManager.getInstance().setPayType(new CCPayType(cocoType, type));
		Bundle params = new Bundle();
		switch (cocoType) {
		case COCO_COCO:
			params.putString("balance", mBalance);
			CCActivity.to("cc_pay_page_coco", params);
			break;
		case COCO_GAME_CARD:
		case COCO_SMS_CARD:
			// 先选卡类型，再选面额，最后输入卡号和卡密
			params.putString("way", type);
			params.putString("way_name", way.optString("name"));
			// The card list travels as a JSON string that CCPageSelectGameCard parses back; a
			// missing list becomes "null", which fails to parse there and leaves that page with no
			// cards.
			params.putString("cards", String.valueOf(way.optJSONArray("cards")));
			CCActivity.to("cc_pay_page_game_card", params);
			break;
		case COCO_WX_WAP:
			CCWeChat.wapPay();
			break;
		// Any other listed type only records the pay type and stays on this page.
		default:
			break;
		}
	}
}
