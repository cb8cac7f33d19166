/*
 * Hot-fix hook that, when called, only logs the application's package name.
 */
package com.ck.sdk.utils;

import android.app.Application;

/**
 * 热修复入口。工程里没有补丁来源，这一步只记下它运行过。
 */
public class ShotFix {

	public static void hotFix(Application application) {
		SDKTools.logd("hotFix: no patch for " + application.getPackageName());
	}
}
