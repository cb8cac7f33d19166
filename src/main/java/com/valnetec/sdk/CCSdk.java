/*
 * Public entry points a game calls. init stores the app and channel ids, posts encoded device
 * statistics and, on success, loads the server's login configuration into CCSystem before
 * reporting a state. login, realNameCert and the personal center then rely on that configuration
 * and on the game Activity kept in CCSystem. The login and certification callbacks sit in static
 * fields and are answered later by other pages, so only the latest one of each is kept.
 */
package com.valnetec.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.pay.model.CCPayModel;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.util.CCGetAuthUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCBase64;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCDateStatistical;
import com.valnetec.sdkmodel.util.CCDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道SDK对外接口：初始化、登录、实名认证、个人中心
 */
public class CCSdk {

	/**
	 * Overwritten by each login call; only the value held when the answer comes is reachable
	 * through getLoginCallback.
	 */
	private static CCCallback sLoginCallback;

	private static CCCallback sCertCallback;

	/**
	 * 初始化：向服务器取登录方式等配置，成功回调 {"state":"0"}，否则 state 为错误号
	 */
	public static void init(Activity activity, String appId, String channelId, String versionName,
			final CCCallback callback) {
		CCSystem.getInstance().setAppId(appId);
		CCSystem.getInstance().setChannelId(channelId);
		CCSystem.getInstance().setGameContext(activity);
		CCDeviceInfo.getInstance().init(activity, appId, versionName);

		JSONObject baseData = CCDateStatistical.Statistical(activity);
		JSONObject object = new JSONObject();
		try {
			baseData.put("app_id", appId);
			baseData.put("channel_id", channelId);
			// The statistics JSON is Base64-encoded and then passed through CCPayModel.ckEncode,
			// and the result is sent as the single data field.
			object.put("data", CCPayModel.ckEncode(CCBase64.encode(baseData.toString().getBytes())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.init), object),
				new CCBaseSDKResponseHandler() {
					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						CCLog.i("init return: " + returnCode + " " + returnMessage);
						// A failed request counts as error 1, an unreadable reply as 2.
						JSONObject reply = CCUtil.parseModelReturn(returnMessage);
						// Example: returnCode 0 with a reply whose error is 0 gives state "0";
						// returnCode 0 with a reply lacking an error field gives "2"; any nonzero
						// returnCode gives "1".
						int error = returnCode != 0 ? 1 : reply.optInt("error", 2);
						if (error == 0) {
							JSONObject data = reply.optJSONObject("data");
							// Settings are applied only on success and before the callback, so
							// they are in place when the game sees state "0"; a reply without a
							// data object resets every setting to false or an empty string.
							CCSystem.applyInit(data != null ? data : new JSONObject());
						}
						callback.onCallback(state(String.valueOf(error)));
					}
				});
	}

	/**
	 * 登录：有缓存账号时自动登录，否则打开一键登录或手机验证码登录（与 CCActivity.loginCache 的退路相同）
	 */
	public static void login(Activity activity, CCCallback callback) {
		sLoginCallback = callback;
		CCSystem.getInstance().setGameContext(activity);
		// When a cached user exists, this branch only sets the cache-login flag on CCActivity and
		// opens nothing else.
		if (CCCacheManager.getInstance(activity).readLatestCacheUser() != null) {
			CCActivity.setIsCacheLogin(true);
		} else if (CCSystem.phone_params_type) {
			CCGetAuthUtils.getInstance().CCGetAuth(CCSystem.IMAGE_PATH);
		} else {
			Bundle bu = new Bundle();
			bu.putString("IMAGE_PATH", CCSystem.IMAGE_PATH);
			CCActivity.to("cc_page_regist_captcha", bu);
		}
	}

	/**
	 * The callback of the last login; CCResult.sdkCallBack answers it.
	 */
	public static CCCallback getLoginCallback() {
		return sLoginCallback;
	}

	/**
	 * 实名认证：打开认证页，认证通过回调 {"state":"0"}
	 */
	public static void realNameCert(CCCallback callback) {
		sCertCallback = callback;
		CCActivity.to("cc_page_cert", null);
	}

	/**
	 * The callback of the open certification; CCPageCert answers it.
	 */
	public static CCCallback getCertCallback() {
		return sCertCallback;
	}

	/**
	 * 个人中心：显示当前账号，退出登录回调 {"state":"401"}
	 */
	public static void PersonalCenter(Activity activity, final CCCallback callback) {
		CCUser user = CCSystem.getInstance().getLoginedUser();
		// Shows the user name, or the phone number when the name is empty.
		String name = user == null ? "未登录" : TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("个人中心");
		builder.setMessage("当前账号：" + name);
		builder.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the in-memory user is cleared here; the cache manager isn't touched.
				CCSystem.getInstance().setLoginedUser(null);
				callback.onCallback(state("401"));
			}
		});
		builder.setNegativeButton("关闭", null);
		builder.create().show();
	}

	/**
	 * 游戏回到前台：SDK 界面从此处的游戏 Activity 打开
	 */
	public static void onResume(Activity activity) {
		CCSystem.getInstance().setGameContext(activity);
	}

	public static void onPause(Activity activity) {
		CCLog.i("onPause " + activity);
	}

	/**
	 * Wraps a code as {"state":code}, the shape of every CCCallback result in this class.
	 */
	private static String state(String state) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
