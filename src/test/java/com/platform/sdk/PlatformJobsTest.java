/*
 * Robolectric tests that drive the game through CKUnionSDK, check the lines the game receives
 * through h.game(), and read analytics events the server recorded. Each test starts a fresh host
 * via start, usually logs in by SMS code with its own phone number, then asserts on the last game
 * line, the top activity or dialog, or a recorded event. The COCOAuthSDK value passed to start
 * decides whether the real-name certification page stands between login and the game.
 */
package com.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.Interface.CKUnionSDK;
import com.ck.sdk.RoleInfo;
import com.cocosdk.realnamesdk.RealNameSDK;
import com.unity3d.player.Host;
import com.unity3d.player.UnityPlayerActivityCkSdk;
import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.RealNameRoutes;
import standin.server.StandInServer;

/** The game's calls through CKUnionSDK and PlatformSDK: login, switch and logout, exit, account center, role and events, lifecycle, real-name heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

	private static final String ADULT_ID = "110101199003071233";
	private static final String MINOR_ID = "11010120150307123X";

	private Host h;

	/** Started game, past consent and permissions, SDK initialised. */
	private Activity start(String cocoAuth) {
		h = Host.launch();
		h.tap("agree");
		// "1" makes login stop at the certification page in the tests below; "0" lets it reach the
		// game directly.
		CKUnionSDKInterface.getInstance().getSDKParams().put("COCOAuthSDK", cocoAuth);
		h.permissions(true);
		return h.gameActivity();
	}

	/** The game asks for login; the player logs in with phone and SMS code. */
	private void login(Activity game, String phone) {
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKLogin(game));
		h.tap("cb_accept_eula");
		h.type("et_phone", phone);
		// No submit tap follows; the tests expect login to finish once the code is typed.
		h.tap("bt_get_captcha");
		h.type("et_yanzhengma", Host.smsCode(phone));
	}

	private String last() {
		List<String> g = h.game();
		// Throws if the game has received no line yet.
		return g.get(g.size() - 1);
	}

	private String loggedIn() {
		CCUser u = CCSystem.getInstance().getLoginedUser();
		// Note the two spaces after "login 4"; e.g. coco "42" and token "t" give "login 4  uid=42
		// token=t game=10001 channel=1".
		return "login 4  uid=" + u.getCoco() + " token=" + u.getTkn() + " game=10001 channel=1";
	}

	/** The attributes of the server's latest analytics event with this name, or null. */
	private static JSONObject event(String name) {
		JSONObject found = null;
		// Iterates over a copy so events added meanwhile don't disturb the loop; a later match
		// overwrites an earlier one, so the newest wins.
		for (JSONObject e : new ArrayList<JSONObject>(StandInServer.get().events)) {
			found = name.equals(e.optString("event")) ? e.optJSONObject("params") : found;
		}
		return found;
	}

	@Test
	public void loginReachesTheGameWithTheEntity() {
		Activity game = start("0");
		login(game, "13800000001");
		assertEquals(loggedIn(), last());
	}

	@Test
	public void realNameGateHoldsLoginUntilCertPasses() {
		Activity game = start("1");
		login(game, "13800000002");
		assertEquals("cc_page_cert", h.top().getIntent().getStringExtra("name"));
		// Until certification passes, the game has seen only its init line.
		assertEquals("[init 1 ]", h.game().toString());
		h.type("et_name", "张三");
		h.type("et_idcard", "110101199003071234");
		h.tap("btn_cert");
		// A refused ID number shows CCResultUtil's code-2008 text on the page.
		assertEquals("参数错误", ((TextView) h.view("cc_error_page")).getText().toString());
		h.type("et_idcard", ADULT_ID);
		h.tap("btn_cert");
		assertEquals(loggedIn(), last());
	}

	@Test
	public void certRefusedOrUnreadableEndsLoginWithFive() {
		Activity game = start("1");
		login(game, "13800000008");
		h.act(() -> CCSdk.getCertCallback().onCallback("{\"state\":\"-1\"}"));
		// A refusal reply and an unparseable one end login with different codes, 2 and 3 at the
		// end of the line.
		assertEquals("login 5 SDK_LOGIN_CHANNEL_FAIL_2", last());
		h.act(() -> CCSdk.getCertCallback().onCallback("?"));
		assertEquals("login 5 SDK_LOGIN_CHANNEL_FAIL_3", last());
	}

	@Test
	public void minorIsStoppedAtTheGate() {
		Activity game = start("1");
		login(game, "13800000003");
		h.type("et_name", "李四");
		h.type("et_idcard", MINOR_ID);
		h.tap("btn_cert");
		// The refusal shows only as an analytics event; no login reaches the game.
		assertEquals("[init 1 ]", h.game().toString());
		assertNotNull(event("SDK_NAMECERT_399"));
	}

	@Test
	public void switchLogsInAgainAndLogoutGivesNine() {
		Activity game = start("0");
		login(game, "13800000004");
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKSwitchAccount(game));
		// Switching delivers a second identical login line for the same user.
		assertEquals(2, h.game().stream().filter(l -> l.equals(loggedIn())).count());
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKLogout(game));
		assertEquals("logout 9 ", last());
	}

	@Test
	public void exitAsksFirst() {
		Activity game = start("0");
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKExitgame(game));
		assertEquals("你确定要离开吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Cancelling leaves the game running; only the positive button ends it, with exit code 0.
		h.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKExitgame(game));
		h.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(0), h.exited);
	}

	@Test
	public void accountCenterLogoutGivesNine() {
		Activity game = start("0");
		login(game, "13800000005");
		h.act(() -> CKUnionSDK.getInstance().CKUnionSDKAccountCenter(game));
		// The positive button here confirms logout, which also clears the logged-in user.
		h.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("logout 9 ", last());
		assertNull(CCSystem.getInstance().getLoginedUser());
	}

	@Test
	public void roleIsKeptAndBreakpointsReachAnalytics() {
		Activity game = start("0");
		login(game, "13800000006");
		RoleInfo role = new RoleInfo();
		CKUnionSDK.getInstance().CKUnionSDKSendRoleInfo(role);
		// Checked with == to show the same RoleInfo object is stored, not a copy.
		assertTrue(PlatformSDK.getInstance().roleinfo == role);
		assertEquals(CCSystem.getInstance().getLoginedUser().getCoco(), PlatformSDK.getInstance().entity.getUser_id());

		h.act(() -> UnityPlayerActivityCkSdk.DataBreakpoint("GAME_LEVEL", "10"));
		assertEquals("10", event("GAME_LEVEL").optString("Extension"));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		Activity game = start("0");
		h.act(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
			InstrumentationRegistry.getInstrumentation().callActivityOnRestart(game);
		});
		assertNotNull(event("SDK_GAME_ONSTUP"));
		assertNotNull(event("SDK_GAME_ONRESTART"));
		// Clearing the game context first shows that onResume alone puts the activity back.
		CCSystem.getInstance().setGameContext(null);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
		assertTrue(CCSystem.getInstance().getGameActivity() == game);
	}

	@Test
	public void heartbeatRefusalLogsOut() {
		Activity game = start("1");
		login(game, "13800000007");
		h.type("et_name", "王五");
		h.type("et_idcard", ADULT_ID);
		h.tap("btn_cert");
		assertEquals(loggedIn(), last());
		RealNameRoutes.setRecord(CCSystem.getInstance().getLoginedUser().getCoco(), false, false);
		// Advancing the clock one heartbeat period after the record turns false logs the player
		// out.
		h.advance(RealNameSDK.HEARTBEAT_MS);
		assertEquals("logout 9 ", last());
	}
}
