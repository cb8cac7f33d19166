/*
 * Holds process-wide SDK state in one lazily created singleton plus static fields. CCSdk.init
 * fills the app and channel ids and, through applyInit, the static login settings. saveLoginedUser
 * turns a login reply into the current CCUser and passes its uid to analytics, and getSetting
 * reads manifest meta-data for any caller.
 */
package com.valnetec.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.util.CCUtil;

import org.json.JSONObject;

/**
 * SDK 运行时状态：游戏界面、应用/渠道号、登录用户，以及服务器初始化下发的登录方式配置
 */
public class CCSystem {

	/**
	 * The static settings stay false or null until applyInit runs; IMAGE_PATH starts as an empty
	 * string.
	 */
	public static boolean phone_params_type;
	public static boolean qq_params_type;
	public static boolean wx_params_type;
	public static boolean bind_type;
	public static String IMAGE_PATH = "";
	public static String app_id_qq;
	public static String app_id_phone;
	public static String app_key_phone;
	public static String app_id_wx;
	public static String app_secret_wx;

	private static CCSystem mInstance;
	private Context mGameContext;
	private String mAppId;
	private String mChannelId;
	private CCUser mLoginedUser;

	public static CCSystem getInstance() {
		if (mInstance == null) {
			mInstance = new CCSystem();
		}
		return mInstance;
	}

	/**
	 * Casts the stored context; every shown caller of setGameContext passes an Activity.
	 */
	public Activity getGameActivity() {
		return (Activity) mGameContext;
	}

	public void setGameContext(Context context) {
		mGameContext = context;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public CCUser getLoginedUser() {
		return mLoginedUser;
	}

	public void setLoginedUser(CCUser user) {
		mLoginedUser = user;
	}

	/**
	 * 保存登录接口返回的用户
	 */
	public void saveLoginedUser(String result) {
		// A reply without a data object leaves the current user unchanged.
		JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
		if (data == null) {
			return;
		}
		CCUser user = new CCUser();
		// Missing fields become empty strings, since optString is used for each one.
		user.set(data.optString("uid"), data.optString("un"), data.optString("ph"), data.optString("coco"),
				data.optString("sid"), data.optString("tkn"), data.optString("iscert"), data.optString("isadult"),
				data.optString("day"), data.optString("gt"), data.optString("paw"));
		setLoginedUser(user);
		CCAnalyse.setUid(user.getUid());
	}

	/**
	 * 服务器初始化返回的配置
	 */
	public static void applyInit(JSONObject data) {
		// Each flag is true only when its value is exactly 1; a missing key reads as 0 and so
		// gives false.
		phone_params_type = data.optInt("phone_params_type") == 1;
		qq_params_type = data.optInt("qq_params_type") == 1;
		wx_params_type = data.optInt("wx_params_type") == 1;
		bind_type = data.optInt("bind_type") == 1;
		IMAGE_PATH = data.optString("image_path");
		app_id_qq = data.optString("app_id_qq");
		app_id_phone = data.optString("app_id_phone");
		app_key_phone = data.optString("app_key_phone");
		app_id_wx = data.optString("app_id_wx");
		app_secret_wx = data.optString("app_secret_wx");
	}

	/**
	 * 清单 meta-data 中的设置（服务器地址等），没有时为 null
	 */
	public static String getSetting(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Both a missing meta-data bundle and a missing key give null, and so does a value
			// stored as a non-string, because getString is used.
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
