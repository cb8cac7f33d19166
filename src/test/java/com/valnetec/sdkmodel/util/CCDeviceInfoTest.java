/*
 * Checks that CCDeviceInfo, once set up with a cid and a version, adds the device's ids to a form,
 * and that they reach the server in a canceldel post; the post is read back from StandInServer's
 * log. It then shows that an init without phone-state permission leaves those ids empty but still
 * reads the rest.
 */
package com.valnetec.sdkmodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.Host;
import com.valnetec.sdk.CCSDKUniqueID;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CCDeviceInfoTest {

	/** The device's ids reach the server in the canceldel form; unreadable phone ids leave the rest intact. */
	@Test
	public void deviceInfoReachesTheCanceldelForm() {
		Host h = Host.launch();
		Activity c = h.top();
		CCSystem.getInstance().setGameContext(c);
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// The ids are set before init, because the later part of the test shows that init is what
		// reads them. The checks below expect exactly these values in the posted line.
		shadowOf(tm).setDeviceId("861234567890123");
		shadowOf(tm).setSubscriberId("460011234567890");
		CCDeviceInfo.getInstance().init(c, "1001", "1.0");
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("uid", "7"));
		CCDeviceInfo.getInstance().setDeviceInfo(form);
		// The log's last line is read right after act returns, so the test relies on the post
		// having been logged by then.
		h.act(() -> CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.canceldel), form), new CCBaseSDKResponseHandler() {
			@Override
			public void onCallBack(int code, String response) {
			}
		}));
		List<String> log = StandInServer.get().log;
		String line = log.get(log.size() - 1);
		assertTrue(line, line.startsWith("canceldel "));
		// Each field is matched as a substring, so the order and any extra fields in the logged
		// line don't matter.
		for (String field : new String[] { "uid=7", "cid=1001", "ckid=" + CCSDKUniqueID.getCkID(c), "imei=861234567890123", "imsi=460011234567890", "isp=2", "pkgName=" + c.getPackageName() }) {
			assertTrue(field + " in " + line, line.contains(field));
		}

		// without READ_PHONE_STATE the phone ids are empty and the rest is still read
		shadowOf(tm).setReadPhoneStatePermission(false);
		CCDeviceInfo.getInstance().init(c, "1001", "1.0");
		// The permission is restored before the read, so the empty value can only come from the
		// init that ran without it.
		shadowOf(tm).setReadPhoneStatePermission(true);
		assertEquals("", CCDeviceInfo.getInstance().setDeviceInfo().optString("21"));
		assertEquals(CCSDKUniqueID.getCkID(c), CCDeviceInfo.getInstance().getCkid());
	}
}
