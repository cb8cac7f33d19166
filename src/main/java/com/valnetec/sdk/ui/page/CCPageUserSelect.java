/*
 * Relies entirely on CCPage for display and back handling, exposing one lazily created shared
 * instance.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 选择账号页面：布局 cc_page_user_select，返回键回到上一页
 */
public class CCPageUserSelect extends CCPage {
	private static CCPageUserSelect mInstance;

	public static CCPageUserSelect getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageUserSelect();
		}
		return mInstance;
	}
}
