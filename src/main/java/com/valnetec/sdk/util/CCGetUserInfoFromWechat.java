/*
 * Builds a WeChat userinfo request from an open id and access token, fetches it with CCHttpsUtil
 * and copies three profile fields into a map.
 */
package com.valnetec.sdk.util;

import com.valnetec.sdk.core.CCSystem;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从微信获取用户信息
 */
public class CCGetUserInfoFromWechat {

	/**
	 * Asks the WeChat API (setting CC_WX_API_URL) for the user's profile: map keys nick, gender,
	 * headimgurl. Blocks, so it runs off the main thread; on failure the map is empty.
	 */
	public static Map<String, String> GetUserFromWechat(String openid, String token) {
		Map<String, String> map = new HashMap<>();
		try {
			// The setting is used as a bare prefix, so it must end where "sns/userinfo" can
			// follow; both values are URL-encoded, and a null one throws and leaves the map empty.
			String path = CCSystem.getSetting(CCSystem.getInstance().getGameActivity(), "CC_WX_API_URL") + "sns/userinfo?access_token="
					+ URLEncoder.encode(token, "UTF-8") + "&openid=" + URLEncoder.encode(openid, "UTF-8");
			JSONObject json = new JSONObject(CCHttpsUtil.HttpsGet(path, ""));
			// Only a reply carrying "nickname" counts as a profile; any other JSON, such as an
			// error reply, is logged and yields an empty map.
			if (json.has("nickname")) {
				map.put("nick", json.optString("nickname"));
				map.put("gender", json.optString("sex"));
				map.put("headimgurl", json.optString("headimgurl"));
			} else {
				CCLog.e("GetUserFromWechat:" + json);
			}
		} catch (Exception e) {
			CCLog.e("GetUserFromWechat:" + e);
		}
		return map;
	}
}
