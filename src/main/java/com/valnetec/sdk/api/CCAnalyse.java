/*
 * Sends analytics events without waiting for the outcome. Each event is merged into the device
 * statistics for the current game Activity, together with the uid last set by
 * CCSystem.saveLoginedUser. The payload is encoded like the init request and posted, and the reply
 * is only logged.
 */
package com.valnetec.sdk.api;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCBase64;
import com.valnetec.sdkmodel.util.CCDateStatistical;

import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点统计：事件连同当前用户和设备信息发往服务器的 event 接口，不等待结果
 */
public class CCAnalyse {
	private static String mUid = "";

	public static void setUid(String uid) {
		// Null becomes an empty string, so the uid field is always a string.
		mUid = uid == null ? "" : uid;
	}

	/**
	 * @param attributes 事件参数，可为 null
	 * @param immediately 事件都即时发送，此参数不改变行为
	 */
	public static void onEvent(String event, Map<String, Object> attributes, boolean immediately) {
		try {
			JSONObject json = CCDateStatistical.Statistical(CCSystem.getInstance().getGameActivity());
			json.put("event", event);
			json.put("uid", mUid);
			if (attributes != null) {
				// The attribute values are converted by JSONObject's map constructor.
				json.put("params", new JSONObject(attributes));
			}
			JSONObject body = new JSONObject();
			body.put("data", CCPayModel.ckEncode(CCBase64.encode(json.toString().getBytes())));
			CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.event), body), new CCBaseSDKResponseHandler() {
				@Override
				public void onCallBack(int code, String response) {
					CCLog.d("event " + event + " sent: " + code);
				}
			});
		} catch (Exception e) {
			// Any failure, including one while building the payload, is logged and dropped, so
			// callers never see an exception.
			CCLog.e("event " + event + " not sent: " + e);
		}
	}
}
