/*
 * Tests the phone-code login page and what follows a cached session. This covers input checks and
 * wrong codes, the resend countdown, cached login on restart, a switch while the session check is
 * pending, a session the server no longer knows, phone binding rules and a frozen account. Login
 * starts through CKUnionSDK on the game activity, and pages are told apart by the intent's name
 * extra. Every login the game receives is a "login 4" entry in h.game(), which logins() counts.
 * AccountRoutes records and StandInServer routes are changed mid-test to alter what the server
 * answers.
 */
package com.valnetec.sdk.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ck.sdk.Interface.CKUnionSDK;
import com.unity3d.player.Host;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** Phone-code login, cached login, phone binding, frozen account, agreements. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private static final String PHONE = "13800000000";
    private Host h;

    /** A new player starts the game, agrees and grants. */
    private void start() {
        h = Host.launch();
        h.tap("agree");
        h.permissions(true);
    }

    private void login() {
        h.act(() -> CKUnionSDK.getInstance().CKUnionSDKLogin(h.gameActivity()));
    }

    private String page() {
        return h.top().getIntent().getStringExtra("name");
    }

    private String error() {
        TextView v = (TextView) h.view("cc_error_page");
        // A hidden error view counts as no error, so a stale message in an invisible view is not
        // read.
        return v.isShown() ? v.getText().toString() : "";
    }

    private String lastGame() {
        List<String> g = h.game();
        return g.get(g.size() - 1);
    }

    private int logins() {
        int n = 0;
        for (String l : h.game()) {
            // Counting every login lets tests prove that a refused or dropped path adds none.
            n += l.startsWith("login 4 ") ? 1 : 0;
        }
        return n;
    }

    /** From the phone page: code sent, code typed, logged in. */
    private void codeLogin() {
        h.tap("tv_accept_eula");
        h.type("et_phone", PHONE);
        h.tap("bt_get_captcha");
        h.type("et_yanzhengma", Host.smsCode(PHONE));
        // No tap follows the typing: entering the full code is what submits it.
        assertTrue(lastGame(), lastGame().startsWith("login 4 "));
    }

    @Test
    public void phoneCodeLogsInWithInputErrorsAndWrongCode() throws Exception {
        start();
        login();
        assertEquals("cc_page_regist_captcha", page());
        h.tap("bt_get_captcha");
        assertEquals(CCResultUtil.getErrorDescription(1000), error());
        h.tap("tv_accept_eula");
        h.tap("bt_get_captcha");
        assertEquals(CCResultUtil.getErrorDescription(1001), error());
        h.type("et_phone", "12345678901");
        h.tap("bt_get_captcha");
        // This number is refused with 29, and no SMS is recorded for it.
        assertEquals(CCResultUtil.getErrorDescription(29), error());
        assertNull(Host.smsCode("12345678901"));

        h.type("et_phone", PHONE);
        h.tap("bt_get_captcha");
        assertEquals("cc_page_verify_phone", page());
        // The page masks the middle four digits of the number.
        assertEquals("验证码已发送至 138****0000", ((TextView) h.view("cc_verify_phone")).getText().toString());
        String code = Host.smsCode(PHONE);
        // Picks a code sure to differ from the sent one. It must fail with 2001 and leave the game
        // without a login.
        h.type("et_yanzhengma", code.equals("000000") ? "111111" : "000000");
        assertEquals(CCResultUtil.getErrorDescription(2001), error());
        assertFalse(h.game().toString(), h.game().toString().contains("login 4"));

        h.type("et_yanzhengma", code);
        String coco = AccountRoutes.account(PHONE).getString("coco");
        assertTrue(lastGame(), lastGame().startsWith("login 4 ") && lastGame().contains("uid=" + coco));
        // The logged-in phone is written to the cache, which the cached-login tests depend on.
        assertEquals(PHONE, CCCacheManager.getInstance(h.top()).readLatestCacheUser().getPh());
    }

    @Test
    public void codeLoginReplyWithoutDataShowsError() {
        start();
        login();
        h.tap("tv_accept_eula");
        h.type("et_phone", PHONE);
        h.tap("bt_get_captcha");
        // Replacing the route after the code was sent empties only the login reply. Error 3 is
        // shown and no login reaches the game.
        StandInServer.get().route("logincode", r -> "{\"error\":0,\"res\":0}");
        h.type("et_yanzhengma", Host.smsCode(PHONE));
        assertEquals(CCResultUtil.getErrorDescription(3), error());
        assertEquals(0, logins());
    }

    @Test
    public void resendComesBackAfterCountdownAndRestartsIt() throws Exception {
        start();
        login();
        h.tap("tv_accept_eula");
        h.type("et_phone", PHONE);
        h.tap("bt_get_captcha");
        assertFalse(h.view("tv_resend_captcha").isShown());
        assertEquals("60秒后可重新获取", ((TextView) h.view("tv_countdown")).getText().toString());
        // the countdown ticks on a real Timer: start it near its end instead of waiting a minute
        Field count = CCPageVerifyPhone.class.getDeclaredField("mCountTime");
        count.setAccessible(true);
        // Setting mCountTime to 1 lets the next tick end the countdown. The loop waits up to 10 s
        // of real time, pumping the looper so the timer's UI updates run.
        count.setInt(CCPageVerifyPhone.getInstance(), 1);
        long end = System.currentTimeMillis() + 10000;
        while (!h.view("tv_resend_captcha").isShown() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            h.pump();
        }
        assertFalse(h.view("tv_countdown").isShown());
        int sent = StandInServer.get().outbox.size();
        h.tap("tv_resend_captcha");
        // Resend queues exactly one more SMS and restarts the countdown at 60.
        assertEquals(sent + 1, StandInServer.get().outbox.size());
        assertFalse(h.view("tv_resend_captcha").isShown());
        assertEquals("60秒后可重新获取", ((TextView) h.view("tv_countdown")).getText().toString());
    }

    @Test
    public void cachedLoginAfterRestartSwitchAndRefusedSession() throws Exception {
        start();
        login();
        codeLogin();
        h.restart();
        // After restart the cached session logs in with no page shown, which makes the second
        // login.
        login();
        assertEquals(2, logins());
        assertTrue(lastGame(), lastGame().contains("uid=" + AccountRoutes.account(PHONE).getString("coco")));

        // switch while the session check is on its way: the phone page opens, the late reply is dropped
        h.restart();
        CountDownLatch reply = new CountDownLatch(1);
        // The route blocks on the latch, holding back the session reply until the switch is made.
        // It then answers with StandInServer.reply(2, 2005, null).
        StandInServer.get().route("loginsid", r -> {
            reply.await(10, TimeUnit.SECONDS);
            return StandInServer.reply(2, 2005, null);
        });
        CKUnionSDK.getInstance().CKUnionSDKLogin(h.gameActivity());
        // the host would wait for the reply: show the loading page by hand
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        // The activity started for result is skipped; the next started one must be the loading
        // page named "empty".
        sa.getNextStartedActivityForResult();
        Intent empty = sa.getNextStartedActivity();
        assertEquals("empty", empty.getStringExtra("name"));
        ActivityController<CCActivity> loading = Robolectric.buildActivity(CCActivity.class, empty).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("切换账号", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Press switch, then let the held reply through. The late answer must not log in: the
        // count stays 2 and the cache is kept.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reply.countDown();
        h.pump();
        // Host did not start the loading activity, so it is torn down by hand.
        loading.pause().stop().destroy();
        assertEquals("cc_page_regist_captcha", page());
        assertEquals(2, logins());
        assertNotNull(CCCacheManager.getInstance(h.top()).readLatestCacheUser());

        // a server that no longer knows the session refuses it: the cache is deleted, the phone page opens
        StandInServer.stop();
        // The new server listens on Host.PORT, the same port the app uses, but with none of the
        // old sessions.
        StandInServer.start(Host.PORT);
        h.restart();
        login();
        assertEquals("cc_page_regist_captcha", page());
        assertEquals("登录失败,请使用其他方式登录", ShadowToast.getTextOfLatestToast());
        assertNull(CCCacheManager.getInstance(h.top()).readLatestCacheUser());
        assertEquals(2, logins());
    }

    @Test
    public void cachedLoginReplyMissingFieldsFallsBackToPhonePage() throws Exception {
        start();
        login();
        codeLogin();
        // Error 0 with an empty data object lacks the session fields, so it is treated like a
        // refusal and the count stays 1.
        StandInServer.get().route("loginsid", r -> StandInServer.reply(0, 0, new JSONObject()));
        h.restart();
        login();
        assertEquals("cc_page_regist_captcha", page());
        assertEquals("登录失败,请使用其他方式登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logins());
    }

    @Test
    public void bindRulesAfterCachedLogin() throws Exception {
        start();
        login();
        codeLogin();
        JSONObject account = AccountRoutes.account(PHONE);
        // an account without a bound phone logs in directly while binding is not required
        account.put("ph", "").put("is_bind_phone", 0);
        h.restart();
        login();
        assertEquals(2, logins());

        // bind_type 1 makes the bind page open. Closing it still logs in, giving 3.
        AccountRoutes.config().put("bind_type", 1);
        h.restart();
        login();
        assertEquals("cc_page_phone_bind", page());
        h.tap("btn_close");
        assertEquals(3, logins());

        h.restart();
        login();
        assertEquals("cc_page_phone_bind", page());
        h.type("et_phone", "13900000001");
        h.tap("phone_code_btn");
        // The code button is disabled once a code has been requested.
        assertFalse(h.view("phone_code_btn").isEnabled());
        h.type("phone_code", Host.smsCode("13900000001"));
        h.tap("bind_btn");
        assertEquals(4, logins());
        assertEquals("13900000001", CCSystem.getInstance().getLoginedUser().getPh());
        // account is the live server record, so the bind shows in it directly.
        assertEquals(1, account.getInt("is_bind_phone"));
    }

    @Test
    public void frozenAccountUndoesCancellationThenLogsIn() throws Exception {
        start();
        login();
        codeLogin();
        AccountRoutes.setCanceling(PHONE, "账号注销申请中，确认撤销后可继续登录");
        // Asking for login again without a restart shows the frozen page with the server's message
        // instead of logging in.
        login();
        assertEquals("cc_page_frozen", page());
        assertEquals("账号注销申请中，确认撤销后可继续登录", ((TextView) h.view("tv_dtl")).getText().toString());
        assertEquals(1, logins());
        h.tap("btn_confirm");
        // Confirming clears canceling_time on the server and then logs in.
        assertEquals("", AccountRoutes.account(PHONE).getString("canceling_time"));
        assertEquals(2, logins());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        start();
        login();
        h.tap("bt_eula");
        // Each agreement link opens its own page, and back returns to the captcha page.
        assertEquals("cc_page_registration_agreement", page());
        h.tap("btn_back");
        h.tap("bt_eula_Privacy");
        assertEquals("cc_page_registration_agreement_privacy", page());
        h.tap("btn_back");
        assertEquals("cc_page_regist_captcha", page());
    }
}
