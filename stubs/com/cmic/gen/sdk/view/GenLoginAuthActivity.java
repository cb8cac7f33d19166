// Stand-in for the operator one-click login SDK's auth screen (not the real library): the theme's
// content view, the masked number of this device, the privacy box with its line, and the login button.
package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.auth.GenAuthnHelper;

import org.json.JSONObject;

public class GenLoginAuthActivity extends Activity {
	private GenAuthnHelper mHelper;
	private GenAuthThemeConfig mTheme;
	private CheckBox mPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mHelper = GenAuthnHelper.getInstance(this);
		mTheme = mHelper.getAuthThemeConfig();
		if (mTheme.themeId != 0) {
			setTheme(mTheme.themeId);
		}
		super.onCreate(savedInstanceState);
		setContentView(id("third_gen_auth", "layout"));
		if (mTheme.windowWidth > 0 && mTheme.windowHeight > 0) {
			getWindow().setLayout(dp(mTheme.windowWidth), dp(mTheme.windowHeight));
		}
		View content = mTheme.contentView;
		if (content != null) {
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			((ViewGroup) find("gen_content")).addView(content);
		}

		TextView number = (TextView) find("gen_number");
		number.setText(mHelper.getSecurityPhone());
		number.setTextSize(mTheme.numberSize);
		number.setTextColor(mTheme.numberColor);

		mPrivacy = (CheckBox) find("gen_privacy_check");
		if (mTheme.checkedImg != null && mTheme.uncheckedImg != null) {
			StateListDrawable box = new StateListDrawable();
			box.addState(new int[] { android.R.attr.state_checked }, getDrawable(id(mTheme.checkedImg, "drawable")));
			box.addState(new int[0], getDrawable(id(mTheme.uncheckedImg, "drawable")));
			if (mTheme.checkBoxWidth > 0) {
				box.setBounds(0, 0, dp(mTheme.checkBoxWidth), dp(mTheme.checkBoxHeight));
			}
			mPrivacy.setButtonDrawable(box);
		}
		mPrivacy.setChecked(mTheme.privacyState);
		mPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				if (mTheme.checkedChangeListener != null) {
					mTheme.checkedChangeListener.onCheckedChanged(checked);
				}
			}
		});
		TextView privacy = (TextView) find("gen_privacy_text");
		privacy.setText(privacyLine());
		privacy.setTextSize(mTheme.privacyTextSize);
		privacy.setTextColor(mTheme.privacyTextColor);

		Button login = (Button) find("gen_login_btn");
		login.setText(mTheme.logBtnText);
		login.setTextColor(mTheme.logBtnTextColor);
		login.setTextSize(mTheme.logBtnTextSize);
		if (mTheme.logBtnImg != null) {
			login.setBackgroundResource(id(mTheme.logBtnImg, "drawable"));
		}
		if (mTheme.logBtnWidth > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(mTheme.logBtnWidth), dp(mTheme.logBtnHeight));
			lp.setMargins(dp(mTheme.logBtnMarginLeft), 0, dp(mTheme.logBtnMarginRight), 0);
			login.setLayoutParams(lp);
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = GenLoginAuthActivity.this;
				if (!mPrivacy.isChecked()) {
					if (mTheme.checkBoxListener != null) {
						mTheme.checkBoxListener.onLoginClick(context, new JSONObject());
					}
					return;
				}
				if (mTheme.loginClickListener != null) {
					mTheme.loginClickListener.onLoginClickStart(context, new JSONObject());
				}
				mHelper.issueToken();
				if (mTheme.loginClickListener != null) {
					mTheme.loginClickListener.onLoginClickComplete(context, new JSONObject());
				}
			}
		});
		mHelper.onAuthScreen(this);
	}

	@Override
	public void onBackPressed() {
		if (mTheme.backPressedListener != null) {
			mTheme.backPressedListener.onBackPressed();
		}
		mHelper.cancelAuth();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTheme.contentView != null && mTheme.contentView.getParent() != null) {
			((ViewGroup) mTheme.contentView.getParent()).removeView(mTheme.contentView);
		}
	}

	/** The privacy line with the operator's terms in place of "$$运营商条款$$" and the clauses coloured. */
	private CharSequence privacyLine() {
		String[] names = { "中国" + mHelper.getOperatorType() + "认证服务条款", mTheme.clauses[0], mTheme.clauses[2],
				mTheme.clauses[4], mTheme.clauses[6] };
		String text = mTheme.privacyText.replace("$$运营商条款$$", names[0]);
		for (String name : names) {
			if (mTheme.bookSymbol && name != null) {
				text = text.replace(name, "《" + name + "》");
			}
		}
		SpannableString line = new SpannableString(text);
		for (String name : names) {
			int at = name == null ? -1 : text.indexOf(name);
			if (at >= 0) {
				// Clauses are only coloured here and nothing reacts to a tap, whereas the real
				// screen opens a clause's page when its text is tapped.
				line.setSpan(new ForegroundColorSpan(mTheme.privacyClauseColor), at, at + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return line;
	}

	private View find(String name) {
		return findViewById(id(name, "id"));
	}

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
