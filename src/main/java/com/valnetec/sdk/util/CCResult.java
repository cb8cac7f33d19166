/*
 * Turns a login outcome into a JSON string and passes it to the callback registered through CCSdk,
 * if any.
 */
package com.valnetec.sdk.util;

import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.entity.CCUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把登录结果交给 CCSdk.login 的回调
 */
public class CCResult {

	/**
	 * "0" 登录成功（带 coco、tkn），"-1" 取消登录
	 */
	public static void sdkCallBack(String state, CCUser user) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			// Only state "0" reads the user, so user may be null for other states; states other
			// than "0" and "-1" send the state alone.
			if ("0".equals(state)) {
				json.put("coco", user.getCoco());
				json.put("tkn", user.getTkn());
			} else if ("-1".equals(state)) {
				json.put("message", "取消登录");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (CCSdk.getLoginCallback() != null) {
			CCSdk.getLoginCallback().onCallback(json.toString());
		}
	}
}
