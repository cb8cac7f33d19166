/*
 * Sends the game's pay call through CKUnionSDK into the pay pages and checks each outcome against
 * StandInServer. The cases are the list page, the real-name gate, refused COCO and card payments,
 * wap payment checked on return, and the union pay result. start and pay set up each case, and
 * lastGame and failsWith read what the game got: 11 after a payment, 12 after a failure page, 13
 * when the list is closed. The server's log and events build up over a test, so checks read the
 * newest entries.
 */
package com.valnetec.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ck.sdk.CKPayGoods;
import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.Interface.CKUnionSDK;
import com.unity3d.player.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.PayRoutes;
import standin.server.StandInServer;

/** The game's pay through PlatformSDK and the pay UI, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

	private Host h;
	private Activity game;

	private void start(boolean login) {
		// The default COCOAuthSDK "0" leaves out the real-name step that the test passing "1" goes
		// through.
		start(login, "0");
	}

	/** Started game, SDK initialised; logged in with phone and SMS code when login is set. */
	private void start(boolean login, String cocoAuth) {
		h = Host.launch();
		h.tap("agree");
		// Put in before permissions(true), since granting permissions is what runs the SDK init.
		CKUnionSDKInterface.getInstance().getSDKParams().put("COCOAuthSDK", cocoAuth);
		h.permissions(true);
		game = h.gameActivity();
		if (login) {
			CKUnionSDK.getInstance().CKUnionSDKLogin(game);
			// pump runs pending main-looper work so the login page is on top before its views are
			// used.
			h.pump();
			h.tap("cb_accept_eula");
			h.type("et_phone", "13800000009");
			h.tap("bt_get_captcha");
			h.type("et_yanzhengma", Host.smsCode("13800000009"));
		}
	}

	/** The game buys a 6 元 gem pack. */
	private void pay() {
		CKPayGoods goods = new CKPayGoods();
		goods.setOrderId("g1");
		goods.setGoodsid("gem6");
		goods.setPrice("6");
		goods.setGoodsName("宝石");
		goods.setGoodsDesc("60 宝石");
		CKUnionSDK.getInstance().CKUnionSDKPay(game, goods);
		h.pump();
	}

	private String text(String id) {
		return ((TextView) h.view(id)).getText().toString();
	}

	private String lastGame() {
		List<String> g = h.game();
		return g.get(g.size() - 1);
	}

	/** The pay-failed page shows why; closing it tells the game 12. */
	private void failsWith(String msg) {
		assertEquals(msg, text("tv_fail_msg"));
		h.tap("btn_close");
		assertEquals("pay 12 ", lastGame());
		assertEquals(game, h.top());
	}

	/** The player comes back from the browser's pay page. */
	private void backFromBrowser() {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// Pausing then resuming the top activity is what the pay page sees when the player comes
		// back, and this starts its order query.
		in.callActivityOnPause(h.top());
		in.callActivityOnResume(h.top());
		h.pump();
	}

	private String payOkEvent() {
		// Loops over a copy so that events added meanwhile do not disturb the loop. It returns the
		// first SDK_PAY_OK's pay_type, or null.
		for (JSONObject e : new ArrayList<JSONObject>(StandInServer.get().events)) {
			if (e.optString("event").equals("SDK_PAY_OK")) {
				return e.optJSONObject("params").optString("pay_type");
			}
		}
		return null;
	}

	@Test
	public void listShowsTheOrderAndClosingCancels() {
		start(true);
		pay();
		assertEquals("宝石", text("tv_goods_name"));
		assertEquals("价格：6 元", text("tv_price"));
		assertEquals("微信支付", text("pay_wxwap"));
		assertTrue(h.view("pay_coco").isShown() && h.view("pay_gamecard").isShown() && h.view("pay_smscard").isShown());
		h.tap("btn_close");
		assertEquals("pay 13 ", lastGame());
		assertEquals(game, h.top());
	}

	@Test
	public void realNameGateIsAskedBeforeThePayList() {
		start(true, "1");
		h.type("et_name", "张三");
		h.type("et_idcard", "110101199003071233");
		h.tap("btn_cert");
		pay();
		assertEquals("cc_pay_page_selectpayment", h.top().getIntent().getStringExtra("name"));
		String log = StandInServer.get().log.toString();
		// The real-name request must appear in the log before the pay-list request.
		assertTrue(log, log.indexOf("realname/pay ") >= 0 && log.indexOf("realname/pay ") < log.indexOf("getpaylist "));
	}

	@Test
	public void payBeforeLoginIsRefused() {
		start(false);
		pay();
		failsWith("请先登录");
	}

	@Test
	public void cocoWithZeroBalanceIsRefused() {
		start(true);
		pay();
		h.tap("pay_coco");
		assertEquals("COCO币余额：0", text("tv_coco_balance"));
		h.tap("btn_pay");
		failsWith("COCO币余额不足");
	}

	@Test
	public void cardPayChecksInputAndAnUnsignedReplyFails() {
		start(true);
		pay();
		h.tap("pay_gamecard");
		h.tapText("骏网一卡通");
		h.tapText("30 元");
		assertEquals("骏网一卡通 30 元", text("tv_card_info"));
		h.tap("btn_pay");
		// An empty card number, then an empty password, are each caught with their own message.
		assertEquals("请输入卡号", text("cc_error_page"));
		h.type("et_card_num", "1234567890");
		h.tap("btn_pay");
		assertEquals("请输入卡密", text("cc_error_page"));
		h.type("et_card_pw", "999888");
		h.tap("btn_pay");
		failsWith("充值卡未通过验证，订单未支付");

		pay();
		h.tap("pay_smscard");
		h.tapText("联通充值卡");
		h.tapText("20 元");
		h.type("et_card_num", "5555");
		h.type("et_card_pw", "6666");
		h.tap("btn_pay");
		// The last logged request must be the makepayment for this card, carrying the chosen type,
		// number and amount.
		String sent = StandInServer.get().log.get(StandInServer.get().log.size() - 1);
		assertTrue(sent, sent.startsWith("makepayment ") && sent.contains("\"cardtype\":\"UNICOM\"")
				&& sent.contains("\"cardnum\":\"5555\"") && sent.contains("\"cardAmt\":\"20\""));
		failsWith("充值卡未通过验证，订单未支付");
	}

	@Test
	public void wapOrderIsQueriedOnReturnAndPaidOnlyWhenMarked() {
		start(true);
		pay();
		h.tap("pay_wxwap");
		String order = PayRoutes.lastOrderId();
		// Host records links opened outside the app in outside. The URL must carry the order id
		// that PayRoutes created.
		assertEquals("opened http://127.0.0.1:18231/wxpay?order_id=" + order, h.outside.get(h.outside.size() - 1));
		backFromBrowser();
		failsWith("订单未支付");

		pay();
		h.tap("pay_wxwap");
		// Marking the order paid before returning makes the same query report success: 11 to the
		// game and pay_type wxwap in the event.
		PayRoutes.markPaid(PayRoutes.lastOrderId());
		backFromBrowser();
		assertEquals("pay 11 ", lastGame());
		assertEquals(game, h.top());
		assertEquals("wxwap", payOkEvent());
	}

	@Test
	public void wapQueryWithoutAnswerFailsAfterTwelveSeconds() {
		start(true);
		pay();
		h.tap("pay_wxwap");
		StandInServer.stop();
		backFromBrowser();
		assertEquals("cc_pay_page_selectpayment", h.top().getIntent().getStringExtra("name"));
		// With no answer the page stays open until h.advance moves the clock 12000 ms, then it
		// fails.
		h.advance(12000);
		failsWith("网络或参数错误");
	}

	@Test
	public void unionPayResultIsReported() {
		start(true);
		pay();
		Intent result = new Intent().putExtra("pay_result", "success");
		// Calls onActivityResult directly with request code 1001 and pay_result "success", as the
		// union pay screen would return them.
		ReflectionHelpers.callInstanceMethod(h.top(), "onActivityResult", ClassParameter.from(int.class, 1001),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
		h.pump();
		assertEquals("pay 11 ", lastGame());
		assertEquals("unionpay", payOkEvent());
	}
}
