/*
 * Covers the password pages reached from the captcha page. These are: register and login by name
 * or bound phone, local input checks and server refusals, the cached account list, password
 * visibility, and the forgotten-password steps through SMS code, new password and the
 * frozen-account dialog. Tests edit AccountRoutes records directly to steer what the pages see:
 * binding a phone, ending sessions, marking an account as cancelling. A login shows up in h.game()
 * as a "login 4" entry carrying the account's coco uid.
 */
package com.valnetec.sdk.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ck.sdk.Interface.CKUnionSDK;
import com.unity3d.player.Host;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Account/password login and registration by name, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPagesTest {
	private static final String PHONE = "13800000001";
	private Host h;

	/** Game started, SDK initialised, and the game asks for login; the player picks the password page. */
	private void start() {
		h = Host.launch();
		h.tap("agree");
		h.permissions(true);
		openLogin();
	}

	/** With no usable cached session the SDK falls back to the captcha page, whose ll_layout leads here. */
	private void openLogin() {
		CKUnionSDK.getInstance().CKUnionSDKLogin(h.gameActivity());
		h.pump();
		// The assertion guards every later tap against landing on the wrong page.
		h.tap("ll_layout");
		assertEquals("cc_page_user_login", h.top().getIntent().getStringExtra("name"));
	}

	/** From the password page: the register link, then a name and password. */
	private void register(String name, String pwd) {
		// Taps user_login_regist first, so callers must be on the password page.
		h.tap("user_login_regist");
		h.type("ed_name", name);
		h.type("ed_pwd", pwd);
		h.tap("cb_eula");
		h.tap("bt_regist");
	}

	/** The account's sessions end, so the game's next login opens the login pages again. */
	private void relogin(String name) {
		AccountRoutes.endSessions(name);
		openLogin();
	}

	private void login(String name, String pwd) {
		h.type("ed_name", name);
		h.type("ed_pwd", pwd);
		// The eula box is a toggle whose state can carry over, so it is tapped only when
		// unchecked.
		if (!((CheckBox) h.view("cb_eula")).isChecked()) {
			h.tap("cb_eula");
		}
		h.tap("ed_loginbutn");
	}

	private String last() {
		List<String> g = h.game();
		return g.get(g.size() - 1);
	}

	private void assertLoggedIn(String key) {
		// key may be a name or a phone, whichever AccountRoutes.account accepts. The trailing
		// space keeps a uid from matching a longer uid that starts with it.
		assertTrue(last(), last().startsWith("login 4 ") && last().contains("uid=" + AccountRoutes.account(key).optString("coco") + " "));
	}

	private String text(String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	@Test
	public void registerLinkCreatesAccountThatLogsInByNameAndPhone() throws Exception {
		start();
		h.tap("user_login_regist");
		h.tap("cb_eula");
		h.type("ed_name", "player01");
		h.type("ed_pwd", "abc12");
		h.tap("bt_regist");
		// abc12 has only five characters and is refused locally with 1007.
		assertEquals(CCResultUtil.getErrorDescription(1007), text("cc_error_text"));
		h.tap("btn_back");
		register("player01", "abc123");
		assertLoggedIn("player01");
		// Binding a phone straight in the account record lets the same password log in by phone
		// below.
		AccountRoutes.account("player01").put("ph", PHONE).put("is_bind_phone", 1);

		relogin("player01");
		int before = h.game().size();
		login("player01", "abc123");
		assertEquals(before + 1, h.game().size());
		assertLoggedIn("player01");

		relogin("player01");
		login(PHONE, "abc123");
		assertLoggedIn(PHONE);
		assertEquals(before + 2, h.game().size());
	}

	@Test
	public void loginInputRulesAndServerRefusal() {
		start();
		h.type("ed_name", "player01");
		h.type("ed_pwd", "abc123");
		h.tap("ed_loginbutn");
		assertEquals(CCResultUtil.getErrorDescription(1000), text("cc_error_page"));
		h.tap("cb_eula");
		// A name of only blanks, then a password padded with blanks, are refused locally (1004,
		// 1007). Only then does the server refuse the unregistered name with 2002.
		h.type("ed_name", "  ");
		h.tap("ed_loginbutn");
		assertEquals(CCResultUtil.getErrorDescription(1004), text("cc_error_text"));
		h.type("ed_name", "player01");
		h.type("ed_pwd", " abc12 ");
		h.tap("ed_loginbutn");
		assertEquals(CCResultUtil.getErrorDescription(1007), text("cc_error_text"));
		h.type("ed_pwd", "abc123");
		h.tap("ed_loginbutn");
		assertEquals(CCResultUtil.getErrorDescription(2002), text("cc_error_page"));
		// A reply with error 0 but no data must not count as a login: error 3 is shown and no
		// "login 4" reaches the game.
		StandInServer.get().route("loginpassword", r -> "{\"error\":0,\"res\":0}");
		h.tap("ed_loginbutn");
		assertEquals(CCResultUtil.getErrorDescription(3), text("cc_error_page"));
		assertTrue(h.game().toString(), h.game().stream().noneMatch(l -> l.startsWith("login 4")));
	}

	@Test
	public void cachedAccountsFillTheListAndDelete() {
		start();
		register("player01", "abc123");
		relogin("player01");
		register("player02", "xyz789");
		relogin("player02");

		AdapterView<?> list = (AdapterView<?>) h.view("cache_user_list");
		assertEquals(2, list.getCount());
		// The newest account comes first and is filled in with its saved password. Index 1 is the
		// older one.
		assertEquals("player02", text("ed_name"));
		assertEquals("xyz789", text("ed_pwd"));
		h.select("cache_user_list", 1);
		assertEquals("player01", text("ed_name"));
		assertEquals("abc123", text("ed_pwd"));

		// Each delete removes the shown account. The user_list_able toggle hides once none remain.
		h.tap("v_user_delete");
		assertEquals(1, list.getCount());
		assertTrue(h.view("user_list_able").isShown());
		h.tap("v_user_delete");
		assertEquals(0, list.getCount());
		assertFalse(h.view("user_list_able").isShown());

		EditText pwd = (EditText) h.view("ed_pwd");
		h.tap("user_pwd");
		// The first tap on user_pwd leaves the field hidden and the second makes it visible, so it
		// flips on every tap.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
		h.tap("user_pwd");
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
	}

	/** A registered account with a bound phone, at the forgotten-password page's second step. */
	private void toNewPassword() throws Exception {
		start();
		register("player01", "abc123");
		AccountRoutes.account("player01").put("ph", PHONE).put("is_bind_phone", 1);
		relogin("player01");
		h.tap("user_login_forgetpwd");
		h.type("et_phone", PHONE);
		h.tap("phone_code_btn");
		String code = Host.smsCode(PHONE);
		// Types a code sure to differ from the real one, so the first next_ben fails with 2001.
		h.type("phone_code", code.equals("123456") ? "654321" : "123456");
		h.tap("next_ben");
		assertEquals(CCResultUtil.getErrorDescription(2001), text("cc_error_page"));
		h.type("phone_code", code);
		h.tap("next_ben");
		assertEquals("cc_page_forgetpwd_next", h.top().getIntent().getStringExtra("name"));
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		toNewPassword();
		int before = h.game().size();
		h.type("ed_pwd", "abcdefgh");
		h.type("ed_pwd_2", "abcdefgh");
		h.tap("next_ben");
		// Letters only breaks the letters-and-digits rule. The next pair differs in its last digit
		// and fails with 1016, marking the second field.
		assertEquals("新密码需要8-15位,且包含字母与数字组合", text("cc_error_page"));
		h.type("ed_pwd", "abc12345");
		h.type("ed_pwd_2", "abc12346");
		h.tap("next_ben");
		assertEquals(CCResultUtil.getErrorDescription(1016), text("cc_error_page"));
		assertTrue(h.view("ed_pwd2_image_no").isShown());
		h.type("ed_pwd_2", "abc12345");
		h.tap("next_ben");
		assertEquals(before + 1, h.game().size());
		assertLoggedIn(PHONE);

		relogin(PHONE);
		login("player01", "abc123");
		// The old password is now refused with 2002, while the new one logs the name in.
		assertEquals(CCResultUtil.getErrorDescription(2002), text("cc_error_page"));
		login("player01", "abc12345");
		assertEquals(before + 2, h.game().size());
	}

	@Test
	public void checkedCodeLeavesOneCountdownTicking() throws Exception {
		toNewPassword();
		// the countdown ticks on a real Timer, once a second: in 3 s it may drop by 4 at most
		Field count = CCPageForgetPwdPhone.class.getDeclaredField("mCountTime");
		count.setAccessible(true);
		// Two timers on the same counter would take about 6 off in 3 s, more than the 4 allowed.
		int first = count.getInt(CCPageForgetPwdPhone.getInstance());
		Thread.sleep(3000);
		h.pump();
		int left = count.getInt(CCPageForgetPwdPhone.getInstance());
		assertTrue(first + " then " + left, first - left <= 4);
	}

	@Test
	public void loginAfterResetWithoutDataShowsError() throws Exception {
		toNewPassword();
		// Routed before the last step, so the login after the reset gets the empty reply.
		StandInServer.get().route("loginpassword", r -> "{\"error\":0,\"res\":0}");
		h.type("ed_pwd", "abc12345");
		h.type("ed_pwd_2", "abc12345");
		h.tap("next_ben");
		assertEquals(CCResultUtil.getErrorDescription(3), text("cc_error_page"));
	}

	@Test
	public void frozenAccountAsksBeforeUndoing() throws Exception {
		toNewPassword();
		AccountRoutes.setCanceling(PHONE, "账号注销冷静期中，确定撤销注销并登录？");
		int before = h.game().size();
		h.type("ed_pwd", "abc12345");
		h.type("ed_pwd_2", "abc12345");
		h.tap("next_ben");
		// While the dialog waits the game gets nothing. Only the positive button undoes the
		// cancellation, which clears canceling_time, and logs in.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(before, h.game().size());
		assertEquals("账号注销冷静期中，确定撤销注销并登录？", text("android:message"));
		h.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertLoggedIn(PHONE);
		assertEquals("", AccountRoutes.account(PHONE).optString("canceling_time"));
	}
}
