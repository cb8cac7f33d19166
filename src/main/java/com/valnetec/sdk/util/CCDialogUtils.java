/*
 * Builds and shows a titled two-button question on the given activity, calling the listener with 0
 * or 1 for the pressed button.
 */
package com.valnetec.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 询问对话框：显示提示信息，取消回调 onComplete(0)，确定回调 onComplete(1)。
 */
public class CCDialogUtils {

	public interface ICCDialogListener {
		void onComplete(int methodId);
	}

	public static void CCDialogMessage(Activity activity, String message, final ICCDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(0);
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(1);
			}
		});
		// The dialog keeps the builder's default cancelability, so the back key dismisses it
		// without calling the listener.
		builder.create().show();
	}
}
