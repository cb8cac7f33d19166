/*
 * Adds nothing to CCPage beyond one lazily created shared instance; display and back handling come
 * from the base class.
 */
package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * 联系客服页面：布局 cc_page_contact_customer，返回键回到上一页
 */
public class CCPageContactCustomer extends CCPage {
	private static CCPageContactCustomer mInstance;

	public static CCPageContactCustomer getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageContactCustomer();
		}
		return mInstance;
	}
}
