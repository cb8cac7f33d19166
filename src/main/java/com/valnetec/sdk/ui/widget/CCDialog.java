/*
 * Non-cancelable dialog whose whole content is one TextView; the Builder creates it and rewrites
 * that text at each progress step.
 */
package com.valnetec.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 分步骤显示进度文字的加载框
 */
public class CCDialog extends Dialog {

	private final TextView mText;

	public CCDialog(Context context) {
		super(context);
		mText = new TextView(context);
		setContentView(mText);
		setCancelable(false);
	}

	public static class Builder {
		private CCDialog mDialog;

		/**
		 * The builder does not keep this context; create takes its own.
		 */
		public Builder(Context context) {
		}

		public CCDialog create(Context context) {
			mDialog = new CCDialog(context);
			return mDialog;
		}

		/**
		 * 显示当前步骤的文字
		 */
		public void setStep(int step, String title, String subTitle, String message, String extra) {
			// Only message is shown, and step, title, subTitle and extra leave the dialog
			// unchanged; create must run first because it sets mDialog.
			mDialog.mText.setText(message);
		}

		public void close() {
			// Calling close before create does nothing.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
}
