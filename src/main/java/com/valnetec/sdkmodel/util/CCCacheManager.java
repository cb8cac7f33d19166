/*
 * Keeps both caches as JSON strings in one private preferences file: KEY_LATEST holds one user
 * object, KEY_USERS a JSON array of user objects. Every method reads or rewrites the whole string,
 * and writes go out with apply, so changes are saved in the background and report no failure.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnetec.sdk.CCCacheUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户缓存（SharedPreferences）：
 * 最后一个登录成功的用户（saveCacheUserOne / readLatestCacheUser / deleteCacheUser），供自动登录；
 * 登录过的账号列表（saveCacheUser / readAllCacheUser / delOneCacheUser），每个 uid 一条，最新的在前，供账号登录页选择。
 */
public class CCCacheManager {
	private static final String PREFS = "cc_cache_user";
	private static final String KEY_LATEST = "latest";
	private static final String KEY_USERS = "users";
	private final SharedPreferences mPrefs;

	private CCCacheManager(Context context) {
		// The application context keeps no activity alive through this object.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 缓存都在 SharedPreferences 里，每次按传入的 context 取 */
	public static CCCacheManager getInstance(Context context) {
		return new CCCacheManager(context);
	}

	/** 最后一个登录成功的用户，没有时为 null */
	public CCCacheUser readLatestCacheUser() {
		try {
			String latest = mPrefs.getString(KEY_LATEST, null);
			// Corrupt stored JSON is treated like no cached user.
			return latest == null ? null : new CCCacheUser(new JSONObject(latest));
		} catch (JSONException e) {
			return null;
		}
	}

	/** 保存最后一个登录成功的用户 */
	public void saveCacheUserOne(JSONObject user) {
		mPrefs.edit().putString(KEY_LATEST, user.toString()).apply();
	}

	/** 删除最后一个登录成功的用户（自动登录失败时），账号列表不变 */
	public void deleteCacheUser() {
		mPrefs.edit().remove(KEY_LATEST).apply();
	}

	/** 登录过的账号，最新的在前 */
	public ArrayList<CCCacheUser> readAllCacheUser() {
		ArrayList<CCCacheUser> users = new ArrayList<CCCacheUser>();
		// Passing null keeps every record, since optString gives "" for a missing uid and that
		// never equals null.
		JSONArray array = readUsersBut(null);
		for (int i = 0; i < array.length(); i++) {
			users.add(new CCCacheUser(array.optJSONObject(i)));
		}
		return users;
	}

	/** 加入账号列表的最前面，替换同一 uid 的旧记录 */
	public void saveCacheUser(JSONObject user) {
		// e.g. stored [A uid 1, B uid 2] plus a new B with uid 2 give [new B, A].
		JSONArray array = new JSONArray();
		array.put(user);
		JSONArray others = readUsersBut(user.optString("uid"));
		for (int i = 0; i < others.length(); i++) {
			array.put(others.optJSONObject(i));
		}
		mPrefs.edit().putString(KEY_USERS, array.toString()).apply();
	}

	/** 从账号列表删除该用户；它也是最后登录的用户时，一并删除，不再自动登录 */
	public void delOneCacheUser(CCCacheUser user) {
		// Both changes go into one editor, so they are applied together.
		SharedPreferences.Editor editor = mPrefs.edit().putString(KEY_USERS, readUsersBut(user.getUid()).toString());
		CCCacheUser latest = readLatestCacheUser();
		if (latest != null && latest.getUid().equals(user.getUid())) {
			editor.remove(KEY_LATEST);
		}
		editor.apply();
	}

	/** 账号列表中 uid 不等于 uid 的记录 */
	private JSONArray readUsersBut(String uid) {
		JSONArray users = new JSONArray();
		try {
			// If an entry is not an object, the loop stops there and only the entries before it
			// are kept; an unreadable array gives an empty one.
			JSONArray all = new JSONArray(mPrefs.getString(KEY_USERS, "[]"));
			for (int i = 0; i < all.length(); i++) {
				if (!all.getJSONObject(i).optString("uid").equals(uid)) {
					users.put(all.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
		}
		return users;
	}
}
