/*
 * Failure page: it shows the msg parameter and, when closed, reports the same text to the game as
 * the failure result.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.pay.util.CCPayUtils;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCUtil;

/**
 * 支付失败：显示原因，关闭时通知游戏支付失败
 */
public class CCPagePayFailed extends CCPage {

	private static CCPagePayFailed mInstance;

	public static CCPagePayFailed getInstance() {
		if (mInstance == null) {
			mInstance = new CCPagePayFailed();
		}
		return mInstance;
	}

	@Override
	public void init() {
		super.init();
		((TextView) CCPayUtils.findView(mContext, mContentView, "tv_fail_msg")).setText(mParam.getString("msg"));
		setButtonListener("btn_close");
	}

	@Override
	public void onClick(View v) {
		if ("btn_close".equals(CCUtil.getWidgetName(mContext, v.getId()))) {
			// The close button is handled here rather than by the base page, so the text the user
			// saw is what the game receives; other clicks go to CCPage.
			CCPayResult.payCallbackFail(mParam.getString("msg"));
		} else {
			super.onClick(v);
		}
	}
}
