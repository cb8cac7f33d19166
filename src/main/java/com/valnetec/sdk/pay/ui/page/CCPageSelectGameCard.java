/*
 * Builds one button per card entry parsed from the cards JSON string in the page parameters, under
 * the way_name title. Clicking a card stores the chosen pay type on CCPayManager and opens the
 * denomination page, passing that card's name and its denos array as a string. super.init inflates
 * a fresh layout on every visit, so buttons from an earlier visit of this shared instance never
 * pile up.
 */
package com.valnetec.sdk.pay.ui.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.entity.CCPayConstant.COCO_TYPE;
import com.valnetec.sdk.pay.entity.CCPayType;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡（游戏点卡或话费卡）类型选择：每种卡一个按钮，选中后选面额
 */
public class CCPageSelectGameCard extends CCPage {

	private static CCPageSelectGameCard mInstance;

	public static CCPageSelectGameCard getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageSelectGameCard();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_title")).setText(mParam.getString("way_name"));
		LinearLayout list = (LinearLayout) CCPayUtils.findView(mContext, mContentView, "ll_card_list");
		JSONArray cards;
		try {
			// A missing cards key defaults to "[]", and malformed JSON falls back to an empty
			// array, so the page then shows no buttons instead of failing.
			cards = new JSONArray(mParam.getString("cards", "[]"));
		} catch (JSONException e) {
			cards = new JSONArray();
		}
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.optJSONObject(i);
			// Entries that are not objects, such as a bare number in the array, are skipped.
			if (card == null) {
				continue;
			}
			Button button = new Button(mContext);
			button.setText(card.optString("name"));
			// The card JSON is kept as the tag so onClick can tell card buttons from other widgets
			// and read the chosen card back.
			button.setTag(card);
			button.setOnClickListener(this);
			list.addView(button);
			// Registered so CCPage.onFinish drops this button's click listener when the page
			// finishes.
			mWidgetsToRelease.add(button);
		}
	}

	@Override
	public void onClick(View v) {
		// Only card buttons carry a JSONObject tag; anything else, such as btn_back, goes to the
		// base handler.
		if (!(v.getTag() instanceof JSONObject)) {
			super.onClick(v);
			return;
		}
		JSONObject card = (JSONObject) v.getTag();
		CCPayManager.getInstance().setPayType(
				new CCPayType(COCO_TYPE.of(mParam.getString("way")), card.optString("type")));
		Bundle params = new Bundle();
		params.putString("card_name", card.optString("name"));
		// String.valueOf turns a missing denos array into the string "null", and the next page
		// receives it as is.
		params.putString("denos", String.valueOf(card.optJSONArray("denos")));
		CCActivity.to("cc_pay_page_deno", params);
	}
}
