/*
 * Relies entirely on CCPage for display and back handling, exposing one lazily created shared
 * instance.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 重置密码页面：布局 cc_page_reset_pwd，返回键回到上一页
 */
public class CCPageResetPwd extends CCPage {
	private static CCPageResetPwd mInstance;

	public static CCPageResetPwd getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageResetPwd();
		}
		return mInstance;
	}
}
