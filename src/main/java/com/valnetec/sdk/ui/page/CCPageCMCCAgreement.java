/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 移动认证服务条款页面：布局 cc_page_agreement_cmcc，返回键回到上一页
 */
public class CCPageCMCCAgreement extends CCPage {
	private static CCPageCMCCAgreement mInstance;

	public static CCPageCMCCAgreement getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageCMCCAgreement();
		}
		return mInstance;
	}
}
