/*
 * Shows a short toast with the given text on the given context.
 */
package com.valnetec.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class CCMyToast {
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
