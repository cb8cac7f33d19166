/*
 * Empty lifecycle hooks for the game Activity. Once registered, CKUnionSDKInterface forwards each
 * lifecycle call here, and a subclass overrides only the hooks it needs; any hook left alone does
 * nothing.
 */
package com.ck.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期的监听，通道按需覆盖
 */
public class ActivityCallbackAdapter {

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onBackPressed() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
