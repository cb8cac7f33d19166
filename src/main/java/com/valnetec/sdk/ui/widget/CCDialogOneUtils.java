/*
 * Keeps at most one non-cancelable progress dialog on the open SDK page, or on the game activity
 * when no SDK page is open; loading and loadingDismiss share the static mDialog.
 */
package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;

/**
 * 页面请求时的单个加载框，显示在当前页面（没有时在游戏界面）上
 */
public class CCDialogOneUtils {

	private static ProgressDialog mDialog;

	public static void loading(String message) {
		// Closing the old dialog first keeps only one on screen; when no usable host exists,
		// mDialog is left null.
		loadingDismiss();
		Activity host = CCActivity.getCurrent() != null ? CCActivity.getCurrent() : CCSystem.getInstance().getGameActivity();
		if (host == null || host.isFinishing()) {
			return;
		}
		mDialog = new ProgressDialog(host);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public static void loadingDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
