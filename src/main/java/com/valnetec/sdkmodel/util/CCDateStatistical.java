/*
 * Adds app id, channel and request time to the device-info object that CCLoginModel.post sends
 * with every request.
 */
package com.valnetec.sdkmodel.util;

import android.content.Context;

import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;

import org.json.JSONObject;

/**
 * 请求公共数据：设备信息（CCDeviceInfo）加应用 id（7）、渠道 id（9）和时间（秒）
 */
public class CCDateStatistical {

	public static JSONObject Statistical(Context context) {
		JSONObject json = CCDeviceInfo.getInstance().setDeviceInfo();
		CCJsonUtil.checkPut(json, "7", CCSystem.getInstance().getAppId());
		CCJsonUtil.checkPut(json, "9", CCChannel.getChannel());
		// Seconds by integer division; e.g. 12345678 ms gives "12345". Empty values are skipped,
		// so a missing app id or channel leaves its key out.
		CCJsonUtil.checkPut(json, "time", String.valueOf(System.currentTimeMillis() / 1000));
		return json;
	}
}
