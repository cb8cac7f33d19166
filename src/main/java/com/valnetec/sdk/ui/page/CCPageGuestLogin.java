/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 游客登录页面：布局 cc_page_guest_login，返回键回到上一页
 */
public class CCPageGuestLogin extends CCPage {
	private static CCPageGuestLogin mInstance;

	public static CCPageGuestLogin getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageGuestLogin();
		}
		return mInstance;
	}
}
