/*
 * Checks that CCLoginModel's calls answer their callback later and on the main looper, against
 * StandInServer on Host.PORT with AccountRoutes reset before each test. The call helper waits for
 * that reply by idling the main looper. A request that fails still yields a JSON reply carrying an
 * error.
 */
package com.valnetec.sdkmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.Host;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

import java.util.function.Consumer;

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
		StandInServer.start(Host.PORT);
		AccountRoutes.reset();
		CCSystem.getInstance().setGameContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** The reply a model call hands on: nothing at once, then the reply on the main looper. */
	private static JSONObject call(Consumer<CCISDKHttpCallBackHandler> request) throws Exception {
		// A one-slot array lets the anonymous callback store the reply. It must still be null
		// right after the request returns, which proves the callback is not run inside the
		// request.
		final String[] reply = new String[1];
		request.accept(new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				reply[0] = result;
			}
		});
		assertNull(reply[0]);
		// Sleeps 5 ms and idles the main looper until the reply arrives, for at most 20 seconds.
		// If it never comes, reply[0] stays null and building the JSONObject throws, so the test
		// fails.
		for (long end = System.currentTimeMillis() + 20000; reply[0] == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return new JSONObject(reply[0]);
	}

	@Test
	public void replyArrivesOnTheMainLooper() throws Exception {
		call(h -> CCLoginModel.ProauthrCode(PHONE, APP, "", h));
		// The first call has AccountRoutes keep a code for the phone, and lastCode reads it back
		// for the login.
		String code = AccountRoutes.lastCode(PHONE);
		JSONObject reply = call(h -> CCLoginModel.LoginCode(PHONE, code, APP, h));
		assertEquals(0, reply.getInt("error"));
		assertEquals(PHONE, reply.getJSONObject("data").getString("ph"));
	}

	@Test
	public void failedRequestGivesErrorOne() throws Exception {
		StandInServer.stop();
		try {
			JSONObject r = call(h -> CCLoginModel.ProauthrCode(PHONE, APP, "", h));
			assertEquals(1, r.getInt("error"));
			assertEquals(3, r.getInt("res"));
		} finally {
			StandInServer.start(Host.PORT);
		}
	}
}
