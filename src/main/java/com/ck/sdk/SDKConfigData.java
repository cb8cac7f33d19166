/*
 * String map behind the union config; CKUnionSDKInterface fills it, and a later put for the same
 * key replaces the value.
 */
package com.ck.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 联运配置（assets 中的 ck_config.properties）
 */
public class SDKConfigData {

	private final Map<String, String> configs = new HashMap<String, String>();

	/**
	 * null when the key is absent.
	 */
	public String getString(String key) {
		return configs.get(key);
	}

	public void put(String key, String value) {
		configs.put(key, value);
	}
}
