/*
 * Holds the union SDK's shared state in a lazily created singleton: the config loaded from assets
 * and the registered ActivityCallbackAdapter. Until initAllConfigs runs, the config is empty, so
 * getSDKParams yields no keys and getQuickChannelId returns null. The lifecycle methods only
 * forward to the callback, and calls made before one is registered are dropped.
 */
package com.ck.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ck.sdk.utils.SDKTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 联运配置与游戏 Activity 生命周期的转发
 */
public class CKUnionSDKInterface {

	/** assets 中的联运配置：appid、ChannelID、COCOAuthSDK、QuickChannelID */
	public static final String CONFIG_FILE = "ck_config.properties";

	private static CKUnionSDKInterface instance;

	private Application application;

	/**
	 * Starts empty so getSDKParams never returns null, even before initAllConfigs.
	 */
	private SDKConfigData sdkParams = new SDKConfigData();

	private ActivityCallbackAdapter activityCallback;

	private CKUnionSDKInterface() {
	}

	public static CKUnionSDKInterface getInstance() {
		if (instance == null) {
			instance = new CKUnionSDKInterface();
		}
		return instance;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * Reads the CK config from assets; a missing file leaves an empty config.
	 */
	public void initAllConfigs(Context context) {
		// A new object replaces the old config, so keys removed from the file disappear on
		// re-init. Anyone still holding the previous SDKConfigData keeps the old values.
		sdkParams = new SDKConfigData();
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			// Read as UTF-8 rather than the Properties default of ISO-8859-1, so non-Latin values
			// load as written.
			props.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			// Any IOException, including a missing file, is only logged; the loop below then
			// copies nothing.
			SDKTools.logd("initAllConfigs: " + e);
		}
		for (String key : props.stringPropertyNames()) {
			// Values are trimmed, so trailing spaces in the file never reach callers; keys are
			// kept as read.
			sdkParams.put(key, props.getProperty(key).trim());
		}
	}

	public SDKConfigData getSDKParams() {
		return sdkParams;
	}

	public String getQuickChannelId() {
		return sdkParams.getString("QuickChannelID");
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onStart() {
		// Each forwarder checks for a callback first; before CKsetActivityCallback these calls do
		// nothing.
		if (activityCallback != null) {
			activityCallback.onStart();
		}
	}

	public void onRestart() {
		if (activityCallback != null) {
			activityCallback.onRestart();
		}
	}

	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onStop() {
		if (activityCallback != null) {
			activityCallback.onStop();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void onBackPressed() {
		if (activityCallback != null) {
			activityCallback.onBackPressed();
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null) {
			activityCallback.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (activityCallback != null) {
			activityCallback.onSaveInstanceState(outState);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null) {
			activityCallback.onConfigurationChanged(newConfig);
		}
	}
}
