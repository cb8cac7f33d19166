/*
 * Adds nothing to Spinner; its three constructors pass straight through so the class can be named
 * in layout XML, where inflation calls the two-argument one.
 */
package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 缓存账号下拉列表，在布局中以 com.valnetec.sdk.ui.widget.CCSpinner 使用
 */
public class CCSpinner extends Spinner {

	public CCSpinner(Context context) {
		super(context);
	}

	public CCSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
