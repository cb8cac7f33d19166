/*
 * Checks CCCacheManager's two stores in the application context. One is the account list, which
 * keeps one entry per uid with the newest save first; the other is the last-login entry, which can
 * be cleared without touching the list.
 */
package com.valnetec.sdkmodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valnetec.sdk.CCCacheUser;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCCacheManagerTest {

	private static JSONObject user(String uid, String paw) throws Exception {
		return new JSONObject().put("uid", uid).put("un", "u" + uid).put("paw", paw);
	}

	@Test
	public void accountListKeepsOnePerUidNewestFirstAndLatestIsSeparate() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		CCCacheManager m = CCCacheManager.getInstance(c);
		m.saveCacheUser(user("1", ""));
		m.saveCacheUser(user("2", "p2"));
		// Saving uid 1 again replaces its earlier entry and moves it to the front. The list
		// becomes [uid 1 with p1, uid 2], so it has two entries and p1 comes first.
		m.saveCacheUser(user("1", "p1"));
		List<CCCacheUser> all = m.readAllCacheUser();
		assertEquals(2, all.size());
		assertEquals("p1", all.get(0).getPaw());
		assertEquals("2", all.get(1).getUid());

		// the last login is kept apart; deleting it (failed cache login) leaves the account list
		m.saveCacheUserOne(user("2", "p2"));
		assertEquals("2", CCCacheManager.getInstance(c).readLatestCacheUser().getUid());
		m.deleteCacheUser();
		assertNull(m.readLatestCacheUser());
		assertEquals(2, m.readAllCacheUser().size());

		// deleting an account from the list also forgets it as the last login
		m.saveCacheUserOne(user("1", "p1"));
		// all.get(0) is the uid 1 entry read earlier, which is also the current last login, so
		// deleting it clears both.
		m.delOneCacheUser(all.get(0));
		assertNull(m.readLatestCacheUser());
		assertEquals("2", m.readAllCacheUser().get(0).getUid());
		assertEquals(1, m.readAllCacheUser().size());
	}
}
