/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 用户协议页面：布局 cc_page_registration_agreement，返回键回到上一页
 */
public class CCPageRegistAgreement extends CCPage {
	private static CCPageRegistAgreement mInstance;

	public static CCPageRegistAgreement getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageRegistAgreement();
		}
		return mInstance;
	}
}
