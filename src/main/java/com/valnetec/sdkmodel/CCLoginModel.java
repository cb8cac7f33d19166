/*
 * Wraps each login, registration and password-reset request into one encoded POST and hands the
 * server's reply, or a fixed network-error reply, to the caller's handler. Every public method
 * only names its endpoint and its name/value pairs; post adds the device data, encodes the whole
 * object and sends it through CCSDKHttpEnginer, whose callback arrives on the main thread.
 * Passwords leave this class only as MD5 hex from md5.
 */
package com.valnetec.sdkmodel;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCBase64;
import com.valnetec.sdkmodel.util.CCDateStatistical;
import com.valnetec.sdkmodel.util.CCMD5;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册、找回密码接口；回调得到服务器的返回，网络失败时为 {"error":1,"res":3}
 */
public class CCLoginModel {
	/**
	 * data is an empty object so this reply keeps the same shape as a server reply; res 3 maps to
	 * the network message in CCResultUtil.
	 */
	static final String NETWORK_ERROR = "{\"error\":1,\"res\":3,\"data\":{}}";

	/** 缓存会话登录 */
	public static void LoginSid(String sid, String uid, String coco, String appId, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.loginsid, handler, "sid", sid, "uid", uid, "coco", coco, "app_id", appId);
	}

	/** 第三方登录，type：1 微信，2 QQ */
	public static void LoginThirdAccount(String id, String name, String appId, String channel, String type,
			CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.loginthird, handler, "id", id, "name", name, "app_id", appId, "channel", channel, "type", type);
	}

	/** 密码登录，type：1 账号名，2 手机号 */
	public static void LoginPassword(String name, String pwd, int type, String appId, CCISDKHttpCallBackHandler handler) {
		// type is sent as text, e.g. 2 becomes "2".
		post(CCHttpURLs.URL.loginpassword, handler, "name", name, "pwd", md5(pwd), "type", String.valueOf(type),
				"app_id", appId);
	}

	/** 账号名注册 */
	public static void RegistUser(String name, String pwd, String appId, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.registuser, handler, "name", name, "pwd", md5(pwd), "app_id", appId);
	}

	/** 登录/注册验证码 */
	public static void ProauthrCode(String phone, String appId, String ckid, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.proauthrcode, handler, "phone", phone, "app_id", appId, "ckid", ckid);
	}

	/** 找回密码验证码，返回 data.uid */
	public static void ProauthpCode(String phone, String appId, String ckid, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.proauthpcode, handler, "phone", phone, "app_id", appId, "ckid", ckid);
	}

	/** 找回密码：校验验证码 */
	public static void checkcode(String phone, String uid, String code, String appId, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.checkcode, handler, "phone", phone, "uid", uid, "code", code, "app_id", appId);
	}

	/** 找回密码：设置新密码 */
	public static void ProauthreSet(String uid, String pwd, String appId, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.proauthreset, handler, "uid", uid, "pwd", md5(pwd), "app_id", appId);
	}

	/** 验证码登录，新手机号即注册 */
	public static void LoginCode(String phone, String code, String appId, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.logincode, handler, "phone", phone, "code", code, "app_id", appId);
	}

	/** 运营商一键登录 */
	public static void PhoneLogin(String appId, String channelId, String token, CCISDKHttpCallBackHandler handler) {
		post(CCHttpURLs.URL.phonelogin, handler, "app_id", appId, "channel_id", channelId, "token", token);
	}

	private static String md5(String pwd) {
		// A null password throws NullPointerException here, before any request is made.
		return CCMD5.getMessageDigest(pwd.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 设备信息加上成对的参数，加密后以 {"data": …} 发送
	 */
	static void post(CCHttpURLs.URL url, final CCISDKHttpCallBackHandler handler, String... params) {
		JSONObject baseData = CCDateStatistical.Statistical(CCSystem.getInstance().getGameActivity());
		JSONObject object = new JSONObject();
		try {
			// params must alternate name and value; an odd count throws
			// ArrayIndexOutOfBoundsException, and a null value is sent as "". A name that matches
			// a device-info key replaces that key.
			for (int i = 0; i < params.length; i += 2) {
				baseData.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
			}
			// The order is JSON text, UTF-8 bytes, Base64, then CCPayModel.ckEncode, and the
			// result travels as the single "data" field.
			object.put("data", CCPayModel.ckEncode(CCBase64.encode(baseData.toString().getBytes(StandardCharsets.UTF_8))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(url), object),
				new CCBaseSDKResponseHandler() {

					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						// Any non-zero code, which includes non-200 statuses and exceptions,
						// becomes NETWORK_ERROR, so the handler always gets a JSON string.
						handler.onCallBack(returnCode != 0 ? NETWORK_ERROR : returnMessage);
					}
				});
	}
}
