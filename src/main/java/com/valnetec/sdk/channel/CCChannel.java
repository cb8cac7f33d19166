/*
 * Reads channel details: the channel id set by CCSdk.init, and the other values from manifest
 * meta-data through the current game Activity.
 */
package com.valnetec.sdk.channel;

import android.content.Context;

import com.valnetec.sdk.core.CCSystem;

/**
 * 渠道信息：渠道号来自 CCSdk.init；子渠道、附加参数和标签由打包时写入清单 meta-data，没有时为空
 */
public class CCChannel {

	public static String getChannel() {
		return CCSystem.getInstance().getChannelId();
	}

	public static String getSubChannel() {
		return meta("CC_SUBCHANNEL");
	}

	public static String getAdditional() {
		return meta("CC_ADDITIONAL");
	}

	public static String getTAG() {
		return meta("CC_TAG");
	}

	private static String meta(String name) {
		Context context = CCSystem.getInstance().getGameActivity();
		// Before any Activity is recorded, or when the key is absent, the result is an empty
		// string.
		String value = context == null ? null : CCSystem.getSetting(context, name);
		return value == null ? "" : value;
	}
}
