/*
 * Card denomination page. It builds one button for each entry of the denos JSON text passed in,
 * tagged with its value. Clicking a tagged button stores that value as the order amount and opens
 * the card input page with the card name and the chosen amount.
 */
package com.valnetec.sdk.pay.ui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 充值卡面额选择：每个面额一个按钮，选中后输入卡号和卡密
 */
public class CCPageSelectDeno extends CCPage {

	private static CCPageSelectDeno mInstance;

	public static CCPageSelectDeno getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageSelectDeno();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_card_name")).setText(mParam.getString("card_name"));
		LinearLayout list = (LinearLayout) CCPayUtils.findView(mContext, mContentView, "ll_deno_list");
		JSONArray denos;
		try {
			// Missing or malformed denos give an empty list, so no buttons appear.
			denos = new JSONArray(mParam.getString("denos", "[]"));
		} catch (JSONException e) {
			denos = new JSONArray();
		}
		for (int i = 0; i < denos.length(); i++) {
			String deno = denos.optString(i);
			Button button = new Button(mContext);
			button.setText(String.format(CCUtil.getResString(mContext, "cc_pay_deno"), deno));
			button.setTag(deno);
			button.setOnClickListener(this);
			list.addView(button);
			mWidgetsToRelease.add(button);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the generated buttons carry a String tag; other views go to the base page.
		if (!(v.getTag() instanceof String)) {
			super.onClick(v);
			return;
		}
		String deno = (String) v.getTag();
		// This overrides the price-based default: for a price of 6 and a chosen deno of 10, _money
		// stays 6 while _amt becomes 10.
		CCPayManager.getInstance().getPayInfo()._amt = deno;
		Bundle params = new Bundle();
		params.putString("card_name", mParam.getString("card_name"));
		params.putString("deno", deno);
		CCActivity.to("cc_pay_page_payinput_num_pw", params);
	}
}
