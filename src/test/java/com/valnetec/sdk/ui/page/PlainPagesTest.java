/*
 * Checks that each plain page opened by name through CCActivity.to shows its own singleton's view,
 * and that its back button returns to the user-select page. The game context is set to the
 * launched Host's top activity, and user-select is opened before the loop, so every page has that
 * page to go back to.
 */
package com.valnetec.sdk.ui.page;

import static org.junit.Assert.assertSame;

import com.unity3d.player.Host;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlainPagesTest {

	/** Each name opens its own page, and the page's close returns to the page it came from. */
	@Test
	public void eachNameOpensItsPageAndBackReturns() {
		Object[][] pages = {
				{ "cc_page_user_login_akey", CCPageUserLoginAkey.getInstance() },
				{ "cc_page_guest_login", CCPageGuestLogin.getInstance() },
				{ "cc_page_regist_success", CCPageRegistSuccess.getInstance() },
				{ "cc_page_set_new_password", CCPageSetNewPassword.getInstance() },
				{ "cc_page_agreement_chu", CCPageCHUAgreement.getInstance() },
				{ "cc_page_agreement_cmcc", CCPageCMCCAgreement.getInstance() },
				{ "cc_page_agreement_ct", CCPageCTAgreement.getInstance() },
				{ "cc_page_contact_customer", CCPageContactCustomer.getInstance() },
				{ "cc_page_reset_pwd", CCPageResetPwd.getInstance() },
				{ "cc_page_user_select", CCPageUserSelect.getInstance() } };
		Host h = Host.launch();
		CCSystem.getInstance().setGameContext(h.top());
		h.act(() -> CCActivity.to("cc_page_user_select", null));
		for (Object[] p : pages) {
			h.act(() -> CCActivity.to((String) p[0], null));
			// Each page is identified by the parent of its tv_title view. assertSame compares
			// identity, so the view must belong to the singleton listed with the name; a new page
			// instance would fail.
			assertSame((String) p[0], ((CCPage) p[1]).getView(), h.view("tv_title").getParent());
			h.tap("btn_back");
			assertSame((String) p[0], CCPageUserSelect.getInstance().getView(), h.view("tv_title").getParent());
		}
	}
}
