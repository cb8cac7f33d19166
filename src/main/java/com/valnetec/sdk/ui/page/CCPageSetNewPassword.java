/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 设置新密码页面：布局 cc_page_set_new_password，返回键回到上一页
 */
public class CCPageSetNewPassword extends CCPage {
	private static CCPageSetNewPassword mInstance;

	public static CCPageSetNewPassword getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageSetNewPassword();
		}
		return mInstance;
	}
}
