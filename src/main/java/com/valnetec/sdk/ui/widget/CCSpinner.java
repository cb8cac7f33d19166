package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 缓存账号下拉列表。与系统 Spinner 不同，再次选中当前项也会通知 OnItemSelectedListener，
 * 这样重新选择同一个账号时会重新填入账号和密码。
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

	@Override
	public void setSelection(int position) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same) {
			reselected(position);
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (same) {
			reselected(position);
		}
	}

	private void reselected(int position) {
		if (getOnItemSelectedListener() != null && position >= 0 && position < getCount()) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}
}
