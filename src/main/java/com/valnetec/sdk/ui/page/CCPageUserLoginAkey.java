/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 一键登录页面：布局 cc_page_user_login_akey，返回键回到上一页
 */
public class CCPageUserLoginAkey extends CCPage {
	private static CCPageUserLoginAkey mInstance;

	public static CCPageUserLoginAkey getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageUserLoginAkey();
		}
		return mInstance;
	}
}
