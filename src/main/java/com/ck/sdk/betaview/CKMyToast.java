/*
 * Shows the given text as a short toast on the activity.
 */
package com.ck.sdk.betaview;

import android.app.Activity;
import android.widget.Toast;

/**
 * 联运SDK的提示
 */
public class CKMyToast {

	public static void showMessage(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
