/*
 * Drives app start through Host. Each start bumps a stored launch counter and loads the SDK
 * params. The consent answer is asked once and then remembered. Only granted permissions lead to
 * an SDK init, whose result the game sees in h.game() as a string.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.ck.sdk.CKSDKUtils;
import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.IApplicationListenerTwo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start, consent screen, permissions then SDK init. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** The game's application proxy, named in manifest meta-data by the test. */
	public static class Proxy implements IApplicationListenerTwo {
		/**
		 * Static because the app, not the test, creates the proxy instance, so its class is the
		 * only place the test can read the calls from.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Override
		public void onProxyCreate(Application application) {
			calls.add("create");
		}

		@Override
		public void onProxyAttachBaseContext(Context base) {
			calls.add("attach");
		}

		@Override
		public void onProxyConfigurationChanged(Configuration config) {
		}
	}

	@Test
	public void startCountsLaunchesAndCreatesTheNamedProxy() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Host h = Host.launch();
		assertEquals(1, CKSDKUtils.getInt(c, "EventNumber"));
		assertEquals("1", CKUnionSDKInterface.getInstance().getSDKParams().getString("ChannelID"));
		// The proxy name goes into the manifest meta-data only after the first launch, so only the
		// restarted start creates it. The expected list shows attach runs before create.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData
				.putString("GAME_APPLICATION_PROXY_NAME", Proxy.class.getName());
		h.restart();
		assertEquals(2, CKSDKUtils.getInt(c, "EventNumber"));
		assertEquals("[attach, create]", Proxy.calls.toString());
	}

	@Test
	public void consentShowsBothTextsAndIsAskedOnce() {
		Host h = Host.launch();
		h.tap("reject");
		assertEquals(Integer.valueOf(0), h.exited);
		h.restart();
		// Index 0 and 1 pick the first and second link in textContext. Each one opens its full
		// text in bigTextContext and hides msgWindow until returnBtn is tapped.
		h.tapLink("textContext", 0);
		assertTrue(((TextView) h.view("bigTextContext")).getText().toString().startsWith("用户协议"));
		assertFalse(h.view("msgWindow").isShown());
		h.tap("returnBtn");
		h.tapLink("textContext", 1);
		assertTrue(((TextView) h.view("bigTextContext")).getText().toString().startsWith("隐私政策"));
		h.tap("returnBtn");
		assertTrue(h.view("msgWindow").isShown());
		h.tap("agree");
		assertTrue(h.view("unity_player").isShown());

		h.restart();
		// After agreeing, a restart builds no consent window at all, so view returns null rather
		// than a hidden view.
		assertEquals(null, h.view("msgWindow"));
		assertTrue(h.view("unity_player").isShown());
	}

	@Test
	public void grantedPermissionsInitTheSdk() {
		Host h = Host.launch();
		h.tap("agree");
		h.permissions(true);
		assertEquals("[init 1 ]", h.game().toString());
	}

	@Test
	public void refusedInitGivesTwoAndDeniedPermissionsNoInit() {
		Host h = Host.launch();
		h.tap("agree");
		h.permissions(false);
		assertEquals("[]", h.game().toString());

		h.restart();
		// A changed appid makes the init answer 2 where a good init gives 1. With denied
		// permissions init is never tried, so the list stays empty.
		CKUnionSDKInterface.getInstance().getSDKParams().put("appid", "99999");
		h.permissions(true);
		assertEquals("[init 2 ]", h.game().toString());
	}
}
