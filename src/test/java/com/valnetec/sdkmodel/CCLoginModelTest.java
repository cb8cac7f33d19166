package com.valnetec.sdkmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CCLoginModelTest {
	private static final String PHONE = "13800000001";
	private static final String APP = AccountRoutes.APP_ID;

	@Before
	public void setUp() throws Exception {
		StandInServer.start(18231);
		AccountRoutes.reset();
		CCSystem.getInstance().setGameContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** The reply a model call hands on: nothing before the main looper runs, then the reply. */
	private static JSONObject call(Consumer<CCISDKHttpCallBackHandler> request) throws Exception {
		final String[] reply = new String[1];
		request.accept(new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				reply[0] = result;
			}
		});
		while (CCSDKHttpEnginer.pending() > 0) {
			Thread.sleep(5);
		}
		assertNull(reply[0]);
		shadowOf(Looper.getMainLooper()).idle();
		return new JSONObject(reply[0]);
	}

	private static void settle() throws Exception {
		while (CCSDKHttpEnginer.pending() > 0) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject codeLogin(String phone) throws Exception {
		call(h -> CCLoginModel.ProauthrCode(phone, APP, "", h));
		return call(h -> CCLoginModel.LoginCode(phone, AccountRoutes.lastCode(phone), APP, h));
	}

	@Test
	public void smsCodeLogsInOnceAndWrongCodeIsRefused() throws Exception {
		call(h -> CCLoginModel.ProauthrCode(PHONE, APP, "", h));
		String code = AccountRoutes.lastCode(PHONE);
		List<String> outbox = StandInServer.get().outbox;
		assertEquals("SMS " + PHONE + " " + code, outbox.get(outbox.size() - 1));

		String wrong = code.equals("000000") ? "111111" : "000000";
		JSONObject refused = call(h -> CCLoginModel.LoginCode(PHONE, wrong, APP, h));
		assertEquals(2, refused.getInt("error"));
		assertEquals(2001, refused.getInt("res"));

		JSONObject data = call(h -> CCLoginModel.LoginCode(PHONE, code, APP, h)).getJSONObject("data");
		assertEquals(PHONE, data.getString("ph"));
		assertEquals(1, data.getInt("is_bind_phone"));
		assertEquals("", data.getString("canceling_time"));
		assertEquals(2, call(h -> CCLoginModel.LoginCode(PHONE, code, APP, h)).getInt("error"));
	}

	@Test
	public void sessionLoginIsRefusedOnceTheSessionIsGone() throws Exception {
		JSONObject d = codeLogin(PHONE).getJSONObject("data");
		String sid = d.getString("sid"), uid = d.getString("uid"), coco = d.getString("coco");
		JSONObject again = call(h -> CCLoginModel.LoginSid(sid, uid, coco, APP, h));
		assertEquals(0, again.getInt("error"));
		assertEquals(uid, again.getJSONObject("data").getString("uid"));

		AccountRoutes.endSessions(PHONE);
		JSONObject gone = call(h -> CCLoginModel.LoginSid(sid, uid, coco, APP, h));
		assertEquals(2, gone.getInt("error"));
		assertEquals(2005, gone.getInt("res"));
	}

	@Test
	public void passwordIsResetOnlyAfterTheCodeIsChecked() throws Exception {
		codeLogin(PHONE);
		assertEquals(2, call(h -> CCLoginModel.LoginPassword(PHONE, "abc12345", 2, APP, h)).getInt("error"));

		String uid = call(h -> CCLoginModel.ProauthpCode(PHONE, APP, "", h)).getJSONObject("data").getString("uid");
		assertEquals(2009, call(h -> CCLoginModel.ProauthreSet(uid, "abc12345", APP, h)).getInt("res"));
		String code = AccountRoutes.lastCode(PHONE);
		assertEquals(0, call(h -> CCLoginModel.checkcode(PHONE, uid, code, APP, h)).getInt("error"));
		assertEquals(0, call(h -> CCLoginModel.ProauthreSet(uid, "abc12345", APP, h)).getInt("error"));

		assertEquals(2002, call(h -> CCLoginModel.LoginPassword(PHONE, "abc123456", 2, APP, h)).getInt("res"));
		JSONObject ok = call(h -> CCLoginModel.LoginPassword(PHONE, "abc12345", 2, APP, h));
		assertEquals(uid, ok.getJSONObject("data").getString("uid"));
	}

	@Test
	public void registeredNameLogsInByNameAndCannotBeTakenTwice() throws Exception {
		JSONObject made = call(h -> CCLoginModel.RegistUser("player1", "abc12345", APP, h));
		assertEquals(0, made.getJSONObject("data").getInt("is_bind_phone"));
		assertEquals(2004, call(h -> CCLoginModel.RegistUser("player1", "other123", APP, h)).getInt("res"));
		JSONObject in = call(h -> CCLoginModel.LoginPassword("player1", "abc12345", 1, APP, h));
		assertEquals(made.getJSONObject("data").getString("uid"), in.getJSONObject("data").getString("uid"));
	}

	@Test
	public void bindingNeedsTheCodeAndAFreePhone() throws Exception {
		codeLogin(PHONE);
		String uid = call(h -> CCLoginModel.LoginThirdAccount("union-1", "nick", APP, "", "1", h)).getJSONObject("data").getString("uid");
		assertEquals(2006, call(h -> CCBindModel.BindthCode(PHONE, APP, "", uid, h)).getInt("res"));

		String other = "13800000002";
		call(h -> CCBindModel.BindthCode(other, APP, "", uid, h));
		String code = AccountRoutes.lastCode(other);
		assertEquals(2001, call(h -> CCBindModel.BindPhone(other, code.equals("000000") ? "111111" : "000000", uid, h)).getInt("res"));
		assertEquals(0, call(h -> CCBindModel.BindPhone(other, code, uid, h)).getInt("error"));
		JSONObject again = call(h -> CCLoginModel.LoginThirdAccount("union-1", "nick", APP, "", "1", h)).getJSONObject("data");
		assertEquals(uid, again.getString("uid"));
		assertEquals(other, again.getString("ph"));
		assertEquals(1, again.getInt("is_bind_phone"));
	}

	@Test
	public void oneClickTokenLogsInItsPhoneOnce() throws Exception {
		AccountRoutes.issuePhoneToken("tok-1", PHONE);
		assertEquals(PHONE, call(h -> CCLoginModel.PhoneLogin(APP, "1", "tok-1", h)).getJSONObject("data").getString("ph"));
		assertEquals(2010, call(h -> CCLoginModel.PhoneLogin(APP, "1", "tok-1", h)).getInt("res"));
	}

	/** The form post the frozen-account pages make: top-level dtl "ok", and the next login is not frozen. */
	@Test
	public void canceldelFormClearsTheCancellation() throws Exception {
		String uid = codeLogin(PHONE).getJSONObject("data").getString("uid");
		AccountRoutes.setCanceling(PHONE, "账号注销中");
		JSONObject frozen = codeLogin(PHONE).getJSONObject("data");
		assertNotEquals("", frozen.getString("canceling_time"));
		assertEquals("账号注销中", frozen.getString("dtl"));

		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("uid", uid));
		final Object[] got = new Object[2];
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.canceldel), form),
				new CCBaseSDKResponseHandler() {
					@Override
					public void onCallBack(int code, String body) {
						got[0] = code;
						got[1] = body;
					}
				});
		settle();
		assertEquals(0, got[0]);
		assertEquals("ok", new JSONObject((String) got[1]).getString("dtl"));
		assertEquals("", codeLogin(PHONE).getJSONObject("data").getString("canceling_time"));
	}

	@Test
	public void failedRequestGivesErrorOne() throws Exception {
		StandInServer.stop();
		try {
			JSONObject r = call(h -> CCLoginModel.ProauthrCode(PHONE, APP, "", h));
			assertEquals(1, r.getInt("error"));
			assertEquals(3, r.getInt("res"));
		} finally {
			StandInServer.start(18231);
		}
	}
}
