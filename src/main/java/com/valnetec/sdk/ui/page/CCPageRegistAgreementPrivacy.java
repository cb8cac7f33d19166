/*
 * Adds nothing to CCPage beyond one lazily created shared instance, so its display and back
 * handling come entirely from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 隐私政策页面：布局 cc_page_registration_agreement_privacy，返回键回到上一页
 */
public class CCPageRegistAgreementPrivacy extends CCPage {
	private static CCPageRegistAgreementPrivacy mInstance;

	public static CCPageRegistAgreementPrivacy getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageRegistAgreementPrivacy();
		}
		return mInstance;
	}
}
