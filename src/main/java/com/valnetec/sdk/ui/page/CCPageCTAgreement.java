/*
 * Relies entirely on CCPage for display and back handling, exposing one lazily created shared
 * instance.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 电信认证服务条款页面：布局 cc_page_agreement_ct，返回键回到上一页
 */
public class CCPageCTAgreement extends CCPage {
	private static CCPageCTAgreement mInstance;

	public static CCPageCTAgreement getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageCTAgreement();
		}
		return mInstance;
	}
}
