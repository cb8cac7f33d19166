/*
 * Drives the SDK's third-party logins through the game's own login call under Robolectric. Each
 * test launches a Host, sets on AccountRoutes whether one-click login is offered, accepts the
 * agreement and permissions, and asks CKUnionSDK for login. It then taps through the operator, QQ
 * or WeChat screens. Results are judged from outside the SDK: the top activity and its page name,
 * toasts, the latest dialog, apps started outside, and the last entry of the game's log.
 */
package com.valnetec.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ck.sdk.Interface.CKUnionSDK;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.eldalin.molestory.lj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.AuthActivity;
import com.unity3d.player.Host;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCQQActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Third-party logins: operator one-click, QQ, WeChat, and CCActivity.loginThree. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	/**
	 * An 11-digit number, so the one-click helper accepts it. The auth screen shows it masked as
	 * its first three and last four digits, 139****5678.
	 */
	private static final String PHONE = "13912345678";
	/** The WeChat app's signing certificate, which the WeChat SDK checks before it counts the app as installed. */
	private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
	private Host h;

	/**
	 * Every test calls start first, because this closes what start launched; without start the
	 * field is still null here.
	 */
	@After
	public void tearDown() {
		h.close();
	}

	/** A SIM of an operator offering one-click login, whose number the device may read. */
	private static void sim(String phone) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The number and the operator code are set after READ_PHONE_STATE is granted, so the
		// one-click helper can read both. With sim(null) no number is readable, and the next login
		// request is answered as having no SIM.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
	}

	/** A new player starts the game (one-click login on or off on the server) and the game asks for login. */
	private void start(boolean oneClick) throws Exception {
		h = Host.launch();
		// This is set before the login request, which reads it from the server config. With 1 the
		// auth screen opens; with 0 the tests find themselves on cc_page_regist_captcha.
		AccountRoutes.config().put("phone_params_type", oneClick ? 1 : 0);
		h.tap("agree");
		h.permissions(true);
		CKUnionSDK.getInstance().CKUnionSDKLogin(h.gameActivity());
		h.pump();
	}

	private String page() {
		return h.top().getIntent().getStringExtra("name");
	}

	private String lastGame() {
		List<String> g = h.game();
		return g.get(g.size() - 1);
	}

	/** The WeChat app on the device. */
	private static void installWechat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature(WECHAT_CERT) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	private boolean loadingShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void oneClickNeedsThePrivacyBoxThenLogsInAsTheDevicesNumber() throws Exception {
		sim(PHONE);
		start(true);
		assertTrue(h.screen(), h.top() instanceof GenLoginAuthActivity);
		assertEquals("139****5678", ((TextView) h.view("gen_number")).getText().toString());
		// While the privacy box is unticked, each of the three buttons only adds one
		// privacy-reminder toast and leaves the auth screen on top. Afterwards nothing has been
		// started outside the app, and the game log holds only its first entry.
		for (String button : new String[] { "gen_login_btn", "weixin_login", "qq_login" }) {
			int toasts = ShadowToast.shownToastCount();
			h.tap(button);
			assertEquals(button, toasts + 1, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("请阅读并同意中国移动"));
			assertTrue(button, h.top() instanceof GenLoginAuthActivity);
		}
		assertTrue(h.outside.isEmpty());
		assertEquals(1, h.game().size());

		// The token issued on login is tied to PHONE through AccountRoutes.issuePhoneToken. That
		// is why the game's uid must be that account's coco value.
		h.tap("gen_privacy_check");
		h.tap("gen_login_btn");
		String coco = AccountRoutes.account(PHONE).getString("coco");
		assertTrue(lastGame(), lastGame().startsWith("login 4  uid=" + coco + " "));
		assertFalse(h.top() instanceof GenLoginAuthActivity);
	}

	@Test
	public void theOtherWayOrNoSimOpensThePhonePage() throws Exception {
		sim(PHONE);
		start(true);
		h.tap("ll_layout");
		assertEquals("cc_page_regist_captcha", page());
		assertEquals(1, h.game().size());

		// Without a readable number the helper answers before any auth screen opens. A fresh login
		// request then lands straight on the captcha page.
		sim(null);
		CKUnionSDK.getInstance().CKUnionSDKLogin(h.gameActivity());
		h.pump();
		assertEquals(h.screen(), "cc_page_regist_captcha", page());
	}

	@Test
	public void qqLogsInThroughTheQqScreenAndCancelClosesIt() throws Exception {
		start(false);
		h.tap("cb_accept_eula");
		h.tap("qq_login");
		assertTrue(h.screen(), h.top() instanceof AuthActivity);
		// Cancelling returns to the captcha page, with no loading showing and no login for the
		// game. The later retry still succeeds, so a cancel leaves nothing behind that blocks
		// another try.
		h.tap("qq_auth_cancel");
		assertEquals("cc_page_regist_captcha", page());
		assertFalse(loadingShown());
		assertEquals(1, h.game().size());

		h.tap("qq_login");
		h.tap("qq_auth_ok");
		assertTrue(lastGame(), lastGame().startsWith("login 4  uid="));
	}

	@Test
	public void qqFromTheOneClickScreenLogsIn() throws Exception {
		sim(PHONE);
		start(true);
		// The box is ticked first because, as the first test shows, the QQ button on this screen
		// is refused while it is unticked. After login, CCQQActivity must not be left on top.
		h.tap("gen_privacy_check");
		h.tap("qq_login");
		assertTrue(h.screen(), h.top() instanceof AuthActivity);
		h.tap("qq_auth_ok");
		assertTrue(lastGame(), lastGame().startsWith("login 4  uid="));
		assertFalse(h.top() instanceof CCQQActivity);
	}

	@Test
	public void wechatNeedsTheAppThenItsCodeLogsIn() throws Exception {
		start(false);
		CCWechatLoginAuthorization.api = null; // made on an earlier test's application
		h.tap("cb_accept_eula");
		h.tap("weixin_login");
		assertEquals("请先安装微信客户端再尝试登录", ShadowToast.getTextOfLatestToast());

		installWechat();
		h.tap("weixin_login");
		assertTrue(h.outside.toString(), h.outside.get(h.outside.size() - 1).startsWith("started com.tencent.mm/"));
		// Once the package is installed, the button starts the WeChat package outside the app. A
		// reply with no code returns to the captcha page without a login, and a reply with
		// "0a1B2c" completes one.
		h.wechat(null);
		assertEquals("cc_page_regist_captcha", page());
		assertEquals(1, h.game().size());

		h.tap("weixin_login");
		h.wechat("0a1B2c");
		assertTrue(lastGame(), lastGame().startsWith("login 4  uid="));
	}

	@Test
	public void wechatRepliesWithoutALoginCodeCloseTheLoading() throws Exception {
		start(false);
		// Each reply type goes to a fresh WXEntryActivity: an auth reply with no code, a message
		// reply and a mini-program reply. None of them may leave a loading dialog showing.
		for (BaseResp resp : new BaseResp[] { new SendAuth.Resp(), new SendMessageToWX.Resp(), new WXLaunchMiniProgram.Resp() }) {
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
			h.act(() -> wx.onResp(resp));
			assertFalse(resp.getClass().getName(), loadingShown());
		}
	}

	/** Taps the WeChat button, the WeChat app hands back a code; the loading must be gone after. */
	private void wechatLoginFails() {
		h.tap("weixin_login");
		h.wechat("0a1B2c");
		assertFalse(h.screen(), loadingShown());
	}

	@Test
	public void wechatTokenOrLoginFailureClosesTheLoading() throws Exception {
		start(false);
		CCWechatLoginAuthorization.api = null;
		installWechat();
		h.tap("cb_accept_eula");
		// Routes and the network state on StandInServer last across the three calls. The
		// loginthird refusal stays set for all of them, and the network is back on before the
		// access_token route gets its reply. After all three, the game still has only its first
		// entry.
		StandInServer.get().route("loginthird", req -> StandInServer.reply(2, 2008, null));
		wechatLoginFails();
		StandInServer.get().net(StandInServer.Net.DOWN);
		wechatLoginFails();
		StandInServer.get().net(StandInServer.Net.ON);
		StandInServer.get().route("wx/sns/oauth2/access_token", req -> "{\"openid\":\"o1\",\"access_token\":\"t1\"}");
		wechatLoginFails();
		assertEquals(1, h.game().size());
	}

	@Test
	public void loginThreeLogsInOrOffersRetryAndCancel() throws Exception {
		start(false);
		String appId = CCSystem.getInstance().getAppId();
		CCActivity.loginThree(h.top(), "", appId);
		h.pump();
		assertEquals("第三方验证失败,请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An empty third-party id shows the verification-failed alert. Pressing the positive
		// button and then the negative one leaves "login 6 " as the game's last entry; a non-empty
		// id then logs in.
		h.dialogButton(DialogInterface.BUTTON_POSITIVE);
		h.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("login 6 ", lastGame());

		CCActivity.loginThree(h.top(), "third-1", appId);
		h.pump();
		assertTrue(lastGame(), lastGame().startsWith("login 4  uid="));
	}
}
