/*
 * Static helpers that read the app and channel ids and the logged-in user from CCSystem, give the
 * current time in seconds and look up a view by its resource id name. They keep no state, so each
 * call reads CCSystem afresh.
 */
package com.valnetec.sdk.pay.util;

import android.content.Context;
import android.view.View;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;

/**
 * 支付请求用到的应用、渠道和登录用户信息
 */
public class CCPayUtils {

	public static String getAppid() {
		return CCSystem.getInstance().getAppId();
	}

	public static String getChannelid() {
		return CCSystem.getInstance().getChannelId();
	}

	/**
	 * 商户即接入的游戏，用应用号
	 */
	public static String getMerchantId() {
		return CCSystem.getInstance().getAppId();
	}

	/**
	 * @return 登录用户的 uid，未登录时为 ""
	 */
	public static String getUid() {
		CCUser user = CCSystem.getInstance().getLoginedUser();
		// Both a missing user and a user without a uid yield "", so callers never get null.
		return user == null || user.getUid() == null ? "" : user.getUid();
	}

	/**
	 * @return 登录用户是否第三方账号（gt 为 "1"）：1 是，0 否
	 */
	public static int getThirdUser() {
		CCUser user = CCSystem.getInstance().getLoginedUser();
		return user != null && "1".equals(user.getGt()) ? 1 : 0;
	}

	/**
	 * @return 当前时间，秒
	 */
	public static String getTime() {
		// Integer division drops the milliseconds; for example, 12345678 ms becomes "12345".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 页面布局里按 id 名找控件，没有时为 null
	 */
	public static View findView(Context context, View root, String idName) {
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		// getIdentifier returns 0 when the app has no id of that name, which maps to null without
		// calling findViewById.
		return id == 0 ? null : root.findViewById(id);
	}
}
