/*
 * Base for every SDK page. init inflates the layout named by the page's name parameter into
 * mContentView, finds the error text views and wires btn_back. Subclasses override init and
 * onClick and register clickable views in mWidgetsToRelease so onFinish can drop their listeners.
 * A main-looper handler pauses and restarts the 5-second auto-hide of the page error text as the
 * page goes to the background and returns. setParam must run before init, because the layout name
 * comes from mParam.
 */
package com.valnetec.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.util.CCUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 页面基类：布局以页面名称命名，由 CCActivity 显示
 */
public class CCPage implements View.OnClickListener {

	protected View mContentView;
	protected Context mContext;
	/**
	 * Views whose click listeners onFinish clears; the list is emptied again on each init.
	 */
	protected List<View> mWidgetsToRelease = new ArrayList<View>();
	protected int mProcessType;
	protected Bundle mParam = new Bundle();
	/** 输入框旁的错误提示 */
	public TextView mErrorInfoText;
	/** 页面上的错误提示 */
	public TextView mErrorInfoPage;
	/**
	 * The current hide task for the page error text, replaced each time showErrorInfos runs.
	 */
	public Runnable autoHideError;
	public boolean mInBackGround;
	/**
	 * Set once an error has been shown, so a return to the foreground reposts its hide task.
	 */
	public boolean mNeedReShowError;
	/**
	 * 0：页面转入后台，1：回到前台，错误提示重新计时
	 */
	public Handler mAutoHideErrorTimer = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mInBackGround = true;
				if (autoHideError != null) {
					// Removing the pending hide keeps the error visible while in the background;
					// message 1 posts it again later.
					removeCallbacks(autoHideError);
				}
			} else if (msg.what == 1) {
				mInBackGround = false;
				if (mNeedReShowError && autoHideError != null) {
					// The full 5 seconds start over instead of the time left; an error shown 4
					// seconds before the page left the foreground stays 5 more seconds after it
					// returns.
					postDelayed(autoHideError, 5000);
				}
			}
		}
	};

	public void init() {
		// The context is the current CCActivity, so init must run while that activity exists.
		mContext = CCActivity.getCurrent();
		mWidgetsToRelease.clear();
		// Reset so an error from an earlier visit of this shared page is not re-timed.
		mNeedReShowError = false;
		int layout = mContext.getResources().getIdentifier(getName(), "layout", mContext.getPackageName());
		mContentView = LayoutInflater.from(mContext).inflate(layout, null);
		mErrorInfoPage = (TextView) findView("cc_error_page");
		mErrorInfoText = (TextView) findView("cc_error_text");
		if (mErrorInfoText == null) {
			// Pages without a field error view show field errors in the page error view.
			mErrorInfoText = mErrorInfoPage;
		}
		setButtonListener("btn_back");
	}

	public View getView() {
		return mContentView;
	}

	protected void setParam(Bundle param) {
		mParam = param;
		// process_type reads as 0 when the bundle lacks it.
		mProcessType = param.getInt("process_type");
	}

	public String getName() {
		return mParam.getString("name", "");
	}

	public String getFromName() {
		// "no_from" marks a page opened without a name_from parameter.
		return mParam.getString("name_from", "no_from");
	}

	public int getProcessType() {
		return mProcessType;
	}

	public void onFinish() {
		if (autoHideError != null) {
			mAutoHideErrorTimer.removeCallbacks(autoHideError);
		}
		for (View v : mWidgetsToRelease) {
			if (v != null) {
				v.setOnClickListener(null);
			}
		}
		mWidgetsToRelease.clear();
	}

	public Handler getAutoHideErrorTimer() {
		return mAutoHideErrorTimer;
	}

	protected void setButtonListener(String idName) {
		View v = findView(idName);
		// Ids the layout lacks are skipped, which lets subclasses wire optional buttons such as
		// every possible pay_ button.
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is handled here; subclasses call this first or fall back to it for widgets
		// they do not handle.
		if ("btn_back".equals(CCUtil.getWidgetName(mContext, v.getId()))) {
			onBack();
		}
	}

	/**
	 * 返回上一个页面
	 */
	public void onBack() {
		CCActivity.back();
	}

	protected void showErrorInfo(int errorType) {
		CCActivity.showErrorInfo(errorType);
	}

	/**
	 * 在页面上显示一段错误文字，5 秒后隐藏
	 */
	protected void showErrorInfos(String text) {
		// The text always goes to mErrorInfoPage, so the layout must contain cc_error_page.
		final TextView view = mErrorInfoPage;
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		if (autoHideError != null) {
			// The previous hide task is cancelled so an older error cannot hide the new text
			// early.
			mAutoHideErrorTimer.removeCallbacks(autoHideError);
		}
		autoHideError = new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.INVISIBLE);
			}
		};
		mNeedReShowError = true;
		// In the background the task is only stored, and message 1 posts it on return.
		if (!mInBackGround) {
			mAutoHideErrorTimer.postDelayed(autoHideError, 5000);
		}
	}

	/**
	 * 接口返回出错时显示对应错误，返回 true
	 */
	protected boolean foundModelError(String result) {
		JSONObject json = CCUtil.parseModelReturn(result);
		// A missing error field counts as 2, meaning an error; res defaults to 3, so a reply with
		// no res still shows an error type.
		if (json.optInt("error", 2) == 0) {
			return false;
		}
		showErrorInfo(json.optInt("res", 3));
		return true;
	}

	private View findView(String idName) {
		int id = mContext.getResources().getIdentifier(idName, "id", mContext.getPackageName());
		return id == 0 ? null : mContentView.findViewById(id);
	}
}
