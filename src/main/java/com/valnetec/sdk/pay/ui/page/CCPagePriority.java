/*
 * Page with only a layout; a static flag, shared by every use of the page, can make it ignore all
 * clicks.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;

import com.valnetec.sdk.ui.CCPage;

/**
 * 支付优先页：只有布局和关闭。屏蔽点击时不响应点击
 */
public class CCPagePriority extends CCPage {

	private static CCPagePriority mInstance;
	private static boolean mShieldClick;

	public static CCPagePriority getInstance() {
		if (mInstance == null) {
			mInstance = new CCPagePriority();
		}
		return mInstance;
	}

	public static void setShieldClick(boolean shieldClick) {
		mShieldClick = shieldClick;
	}

	@Override
	public void onClick(View v) {
		// While clicks are shielded, even the base page's close handling is skipped.
		if (!mShieldClick) {
			super.onClick(v);
		}
	}
}
