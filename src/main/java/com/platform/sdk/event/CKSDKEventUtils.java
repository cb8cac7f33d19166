/*
 * Forwards union data-breakpoint events to CCAnalyse. The pay and init entry points behave the
 * same, both copying the order JSON into a map.
 */
package com.platform.sdk.event;

import android.os.Bundle;

import com.valnetec.sdk.api.CCAnalyse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 联运数据打点交给通道SDK的统计（CCAnalyse）
 */
public class CKSDKEventUtils {

	public static void CKSDKEventPay(JSONObject CKorder, Bundle bundle) {
		onEvent(CKorder, bundle);
	}

	public static void CKSDKEventInit(JSONObject CKorder, Bundle bundle) {
		onEvent(CKorder, bundle);
	}

	/**
	 * The event is named by the bundle's EventType; its attributes are the order's entries.
	 */
	private static void onEvent(JSONObject CKorder, Bundle bundle) {
		// opt keeps each value's type, so CCAnalyse receives the same entries as a plain map.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = CKorder.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, CKorder.opt(key));
		}
		// The event name comes from the bundle, not the JSON; a bundle without EventType passes
		// null.
		CCAnalyse.onEvent(bundle.getString("EventType"), map, false);
	}
}
