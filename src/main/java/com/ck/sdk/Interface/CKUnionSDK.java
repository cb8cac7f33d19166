/*
 * Singleton facade between the game and the channel. Each game call goes to PlatformSDK, usually
 * with the config read fresh from CKUnionSDKInterface. PlatformSDK answers through the CallBack
 * methods, which relay to the game's CKUnionSDKListener when one is set. The one piece of state
 * kept here is the entity of the current login: a success reply sets it, a logout reply clears it,
 * and sendRoleInfo passes it along. Data-breakpoint calls become a JSON object handed to the
 * registered event listener.
 */
package com.ck.sdk.Interface;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKEntity;
import com.ck.sdk.CKPayGoods;
import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.CKUnionSDKListener;
import com.ck.sdk.RoleInfo;
import com.ck.sdk.SDKConfigData;
import com.ck.sdk.event.CKUnionEventListener;
import com.ck.sdk.utils.SDKTools;
import com.platform.sdk.PlatformSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运SDK入口：游戏的调用交给通道 PlatformSDK，通道的结果交给游戏的 CKUnionSDKListener
 */
public class CKUnionSDK {

	private static CKUnionSDK instance;

	private CKUnionSDKListener listener;

	private CKUnionEventListener eventListener;

	/** The entity of the last login success (4), cleared by logout (9). */
	private CKEntity entity;

	private CKUnionSDK() {
	}

	public static CKUnionSDK getInstance() {
		if (instance == null) {
			instance = new CKUnionSDK();
		}
		return instance;
	}

	public static void Afinit(Application application) {
		SDKTools.logd("Afinit " + application.getPackageName());
	}

	/**
	 * Read on every call, so a re-init of the config is seen by the next call.
	 */
	private SDKConfigData config() {
		return CKUnionSDKInterface.getInstance().getSDKParams();
	}

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void CKUnionSDKListener(CKUnionSDKListener listener) {
		this.listener = listener;
	}

	public void CKsetActivityCallback(ActivityCallbackAdapter callback) {
		CKUnionSDKInterface.getInstance().setActivityCallback(callback);
	}

	public void CKUnionEventListener(CKUnionEventListener listener) {
		this.eventListener = listener;
	}

	/* ---------- 游戏调用 ---------- */

	public void CKUnionSDKInit(Activity activity) {
		PlatformSDK.getInstance().initSDK(activity, config());
	}

	public void CKUnionSDKLogin(Activity activity) {
		PlatformSDK.getInstance().login(activity, config());
	}

	/**
	 * Switching account calls the logout overload that takes the config, while CKUnionSDKLogout
	 * calls the one without it.
	 */
	public void CKUnionSDKSwitchAccount(Activity activity) {
		PlatformSDK.getInstance().logout(activity, config());
	}

	public void CKUnionSDKLogout(Activity activity) {
		PlatformSDK.getInstance().logout(activity);
	}

	public void CKUnionSDKPay(Activity activity, CKPayGoods goods) {
		PlatformSDK.getInstance().pay(activity, goods);
	}

	public void CKUnionSDKExitgame(Activity activity) {
		PlatformSDK.getInstance().exitgame(activity);
	}

	public void CKUnionSDKAccountCenter(Activity activity) {
		PlatformSDK.getInstance().accountcenter(activity);
	}

	public void CKUnionSDKSendRoleInfo(RoleInfo role) {
		// Passes the current login's entity, which is null before the first success and after a
		// logout.
		PlatformSDK.getInstance().sendRoleInfo(role, entity);
	}

	/* ---------- 通道结果 ---------- */

	public void CKUnionSDKInitCallBack(int code, String msg) {
		if (listener != null) {
			listener.CKUnionSDKInitCallBack(code, msg);
		}
	}

	/**
	 * Builds the entity from open_id/account_token and the config's appid/ChannelID; a null json
	 * gives a null entity.
	 */
	public void CKUnionSDKLoginCallBack(int code, String msg, JSONObject json) {
		// The entity is built for every code, not only success, whenever json is present; missing
		// keys become empty strings through optString.
		CKEntity ckEntity = null;
		if (json != null) {
			ckEntity = new CKEntity(json.optString("open_id"), json.optString("account_token"),
					config().getString("appid"), config().getString("ChannelID"));
		}
		// Only code 4 updates the stored entity. A success with null json stores null, so a later
		// role report carries no user.
		if (code == 4) {
			entity = ckEntity;
		}
		if (listener != null) {
			listener.CKUnionSDKLoginCallBack(code, msg, ckEntity);
		}
	}

	public void CKUnionSDKLogoutCallBack(int code, String msg) {
		// Only code 9 clears the entity; other logout codes leave the login in place.
		if (code == 9) {
			entity = null;
		}
		if (listener != null) {
			listener.CKUnionSDKLogoutCallBack(code, msg);
		}
	}

	public void CKUnionSDKPayCallBack(int code, String msg) {
		if (listener != null) {
			listener.CKUnionSDKPayCallBack(code, msg);
		}
	}

	/* ---------- 数据打点 ---------- */

	public void CKUnionSDKDataBreakpoint(Bundle bundle) {
		// All three breakpoint entry points end in breakpoint, so they behave alike.
		breakpoint(bundle);
	}

	public void CKUnionSDKDataBreakpointPay(Bundle bundle) {
		breakpoint(bundle);
	}

	public void CKUnionSDKGameDataBreakpoint(Activity activity, Bundle bundle) {
		breakpoint(bundle);
	}

	/**
	 * Hands the bundle, and a JSON of its entries, to the registered event listener.
	 */
	private void breakpoint(Bundle bundle) {
		// With no event listener registered, the event is logged and dropped.
		if (eventListener == null) {
			SDKTools.logd("breakpoint before init: " + bundle);
			return;
		}
		JSONObject order = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				// Values are copied as bundle.get returns them. A JSONException on one key is
				// printed, that key is skipped, and the other keys are still copied.
				order.put(key, bundle.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The listener gets both the JSON copy and the original bundle, so it can still read typed
		// values.
		eventListener.CKUnionEventCallBack(order, bundle);
	}
}
