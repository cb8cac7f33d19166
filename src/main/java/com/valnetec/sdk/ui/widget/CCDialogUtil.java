/*
 * Shows one SDK alert dialog, parking its title, message, button and callback in static fields
 * until a page can host it. loading either shows it at once on the open SDK page or opens the
 * "empty" page, whose what-0 message to handler then shows it there. loadingDismiss clears the
 * pending flag, closes the dialog and finishes that empty page. mPending ties these steps
 * together: loading sets it, and showPending or loadingDismiss clears it, so a dialog dismissed
 * before its page opens is never shown.
 */
package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;

/**
 * SDK 界面上的加载/提示框。没有打开的页面时先以 "empty" 打开 CCActivity，再由 handler 显示
 */
public class CCDialogUtil {

	public interface CCDialogCallback {
		void onCallback();
	}

	private static AlertDialog mDialog;
	private static boolean mPending;
	private static String mTitle;
	private static String mMessage;
	private static String mButton;
	private static CCDialogCallback mCallback;
	/** 为显示对话框而打开的 "empty" 页面 */
	private static Activity mEmptyHost;

	/**
	 * 0：在刚打开的 "empty" 页面上显示待显示的对话框，没有时关闭该页面
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A second what-0 message after the dialog is shown finds mPending false and finishes
			// the current page.
			if (msg.what == 0 && CCActivity.getCurrent() != null) {
				if (mPending) {
					mEmptyHost = CCActivity.getCurrent();
					showPending();
				} else {
					// 对话框在页面打开前已关闭
					CCActivity.getCurrent().finish();
				}
			}
		}
	};

	public static void loading(String message) {
		loading(null, message, null, null);
	}

	public static void loading(String title, String message, String button, CCDialogCallback callback) {
		// Runs first so an earlier dialog and its empty page are closed before the new fields are
		// written.
		loadingDismiss();
		mTitle = title;
		mMessage = message;
		mButton = button;
		mCallback = callback;
		mPending = true;
		Activity current = CCActivity.getCurrent();
		if (current != null && !current.isFinishing()) {
			showPending();
		} else {
			CCActivity.to("empty", null);
		}
	}

	public static void loadingDismiss() {
		mPending = false;
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mEmptyHost != null) {
			Activity host = mEmptyHost;
			mEmptyHost = null;
			if (!host.isFinishing()) {
				host.finish();
			}
		}
	}

	/**
	 * 登录成功：欢迎用户并关闭 SDK 界面
	 */
	public static void success(String name) {
		loadingDismiss();
		CCDialogOneUtils.loadingDismiss();
		Activity current = CCActivity.getCurrent();
		Toast.makeText(current != null ? current : CCSystem.getInstance().getGameActivity(), "欢迎回来，" + name,
				Toast.LENGTH_LONG).show();
		if (current != null) {
			current.finish();
		}
	}

	private static void showPending() {
		mPending = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(CCActivity.getCurrent());
		builder.setTitle(mTitle);
		builder.setMessage(mMessage);
		if (mCallback != null) {
			// Copied to a final local so a later loading call that replaces mCallback does not
			// change this dialog's button.
			final CCDialogCallback callback = mCallback;
			builder.setPositiveButton(mButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onCallback();
				}
			});
		}
		mDialog = builder.create();
		// Without a callback there is no button, so only loadingDismiss or success can close this
		// dialog.
		mDialog.setCancelable(false);
		mDialog.show();
	}
}
