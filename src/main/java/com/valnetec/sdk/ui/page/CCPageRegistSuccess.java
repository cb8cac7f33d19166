/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 注册成功页面：布局 cc_page_regist_success，返回键回到上一页
 */
public class CCPageRegistSuccess extends CCPage {
	private static CCPageRegistSuccess mInstance;

	public static CCPageRegistSuccess getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageRegistSuccess();
		}
		return mInstance;
	}
}
