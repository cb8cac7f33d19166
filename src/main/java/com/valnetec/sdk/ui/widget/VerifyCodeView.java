/*
 * A numeric, single-line EditText capped at six characters that reports, after every text change,
 * whether exactly six are present. The listener is optional and may be set at any time.
 */
package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位验证码输入框：输满六位时通知 inputComplete，未满时通知 invalidContent
 */
public class VerifyCodeView extends EditText {

	private static final int CODE_LENGTH = 6;
	private InputCompleteListener inputCompleteListener;

	public interface InputCompleteListener {
		void inputComplete();

		void invalidContent();
	}

	public VerifyCodeView(Context context) {
		this(context, null);
	}

	public VerifyCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		// Edits that would pass six characters are cut by this filter, so afterTextChanged never
		// sees a length above six.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (inputCompleteListener == null) {
					return;
				}
				// Any change that leaves fewer than six, including deleting back to empty, calls
				// invalidContent; e.g. typing the sixth digit calls inputComplete, and deleting
				// one then calls invalidContent.
				if (s.length() == CODE_LENGTH) {
					inputCompleteListener.inputComplete();
				} else {
					inputCompleteListener.invalidContent();
				}
			}
		});
	}

	public void setInputCompleteListener(InputCompleteListener listener) {
		inputCompleteListener = listener;
	}

	public String getEditContent() {
		return getText().toString();
	}
}
