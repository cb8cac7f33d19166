/*
 * Wraps one cached login reply as a JSON object. The getters read its fields with optString, so a
 * missing key gives an empty string rather than null, and the three setters write the
 * certification, adult and day fields back into the same object.
 */
package com.valnetec.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存的登录用户，字段即登录接口返回的 data（uid un ph coco sid tkn iscert isadult day gt，加密后的密码 paw）
 */
public class CCCacheUser {
	/**
	 * Held by reference, so the setters also change the object the caller passed in.
	 */
	private final JSONObject mData;

	public CCCacheUser(JSONObject data) {
		mData = data;
	}

	public String getUid() {
		return mData.optString("uid");
	}

	public String getUn() {
		return mData.optString("un");
	}

	public String getPh() {
		return mData.optString("ph");
	}

	public String getCoco() {
		return mData.optString("coco");
	}

	public String getSid() {
		return mData.optString("sid");
	}

	public String getTkn() {
		return mData.optString("tkn");
	}

	public String getCert() {
		return mData.optString("iscert");
	}

	public String getAdult() {
		return mData.optString("isadult");
	}

	public String getDay() {
		return mData.optString("day");
	}

	public String getGt() {
		return mData.optString("gt");
	}

	public String getPaw() {
		return mData.optString("paw");
	}

	public void setCert(String cert) {
		set("iscert", cert);
	}

	public void setAdult(String adult) {
		set("isadult", adult);
	}

	public void setDay(String day) {
		set("day", day);
	}

	private void set(String key, String value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns a copy made by reparsing the text, so edits to the result don't reach this user; it
	 * is null only if that parse fails.
	 */
	public JSONObject toJson() {
		try {
			return new JSONObject(mData.toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
