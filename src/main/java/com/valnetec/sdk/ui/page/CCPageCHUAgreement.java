/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 联通认证服务条款页面：布局 cc_page_agreement_chu，返回键回到上一页
 */
public class CCPageCHUAgreement extends CCPage {
	private static CCPageCHUAgreement mInstance;

	public static CCPageCHUAgreement getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageCHUAgreement();
		}
		return mInstance;
	}
}
