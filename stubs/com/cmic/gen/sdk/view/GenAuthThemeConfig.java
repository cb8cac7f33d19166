// Stand-in for the operator one-click login SDK (not the real library): the look and the listeners
// of its auth screen (GenLoginAuthActivity). Settings for parts of the real screen this stand-in
// does not draw (status/nav bar, clause pages, offsets, language) are taken and ignored.
package com.cmic.gen.sdk.view;

import android.graphics.Color;
import android.view.View;

public class GenAuthThemeConfig implements Cloneable {
	View contentView;
	int numberSize = 17;
	int numberColor = Color.BLACK;
	String logBtnText = "本机号码一键登录";
	int logBtnTextColor = Color.WHITE;
	int logBtnTextSize = 15;
	String logBtnImg;
	int logBtnWidth;
	int logBtnHeight;
	int logBtnMarginLeft;
	int logBtnMarginRight;
	String checkedImg;
	String uncheckedImg;
	int checkBoxWidth;
	int checkBoxHeight;
	boolean privacyState;
	String privacyText = "";
	String[] clauses = new String[8];
	int privacyTextSize = 10;
	int privacyTextColor = 0xFF666666;
	int privacyClauseColor = 0xFF0D6DDC;
	boolean bookSymbol;
	int windowWidth;
	int windowHeight;
	int themeId;
	GenBackPressedListener backPressedListener;
	GenLoginClickListener loginClickListener;
	GenCheckBoxListener checkBoxListener;
	GenCheckedChangeListener checkedChangeListener;

	public View getContentView() {
		return contentView;
	}

	public static class Builder {
		private final GenAuthThemeConfig c = new GenAuthThemeConfig();

		public Builder setAuthContentView(View view) {
			c.contentView = view;
			return this;
		}

		/**
		 * The bold flag is dropped, so the number is never bold in this stub. The operator SDK
		 * draws it bold when asked.
		 */
		public Builder setNumberSize(int sp, boolean bold) {
			c.numberSize = sp;
			return this;
		}

		public Builder setNumberColor(int color) {
			c.numberColor = color;
			return this;
		}

		public Builder setLogBtnTextColor(int color) {
			c.logBtnTextColor = color;
			return this;
		}

		public Builder setLogBtnImgPath(String drawableName) {
			c.logBtnImg = drawableName;
			return this;
		}

		public Builder setLogBtnText(String text, int color, int sp, boolean bold) {
			c.logBtnText = text;
			c.logBtnTextColor = color;
			c.logBtnTextSize = sp;
			return this;
		}

		/** Width and height in dp. */
		public Builder setLogBtn(int width, int height) {
			c.logBtnWidth = width;
			c.logBtnHeight = height;
			return this;
		}

		public Builder setLogBtnMargin(int left, int right) {
			c.logBtnMarginLeft = left;
			c.logBtnMarginRight = right;
			return this;
		}

		public Builder setCheckedImgPath(String drawableName) {
			c.checkedImg = drawableName;
			return this;
		}

		public Builder setUncheckedImgPath(String drawableName) {
			c.uncheckedImg = drawableName;
			return this;
		}

		public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
			c.checkedImg = checked;
			c.uncheckedImg = unchecked;
			c.checkBoxWidth = width;
			c.checkBoxHeight = height;
			return this;
		}

		/** Whether the privacy box starts ticked. */
		public Builder setPrivacyState(boolean checked) {
			c.privacyState = checked;
			return this;
		}

		/**
		 * The privacy line: "$$运营商条款$$" stands for the operator's own terms; the clause names
		 * that follow (name, url pairs, null when unused) are shown in the clause colour.
		 */
		public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
				String name3, String url3, String name4, String url4) {
			c.privacyText = text;
			c.clauses = new String[] { name1, url1, name2, url2, name3, url3, name4, url4 };
			return this;
		}

		/**
		 * gravityCenter and bold are dropped in this stub. The operator SDK applies both to its
		 * privacy text.
		 */
		public Builder setPrivacyText(int sp, int textColor, int clauseColor, boolean gravityCenter, boolean bold) {
			c.privacyTextSize = sp;
			c.privacyTextColor = textColor;
			c.privacyClauseColor = clauseColor;
			return this;
		}

		public Builder setPrivacyBookSymbol(boolean on) {
			c.bookSymbol = on;
			return this;
		}

		/** Shows the auth screen as a window of this size in dp. */
		public Builder setAuthPageWindowMode(int width, int height) {
			c.windowWidth = width;
			c.windowHeight = height;
			return this;
		}

		public Builder setThemeId(int styleId) {
			c.themeId = styleId;
			return this;
		}

		public Builder setGenBackPressedListener(GenBackPressedListener l) {
			c.backPressedListener = l;
			return this;
		}

		public Builder setLogBtnClickListener(GenLoginClickListener l) {
			c.loginClickListener = l;
			return this;
		}

		public Builder setGenCheckBoxListener(GenCheckBoxListener l) {
			c.checkBoxListener = l;
			return this;
		}

		public Builder setGenCheckedChangeListener(GenCheckedChangeListener l) {
			c.checkedChangeListener = l;
			return this;
		}

		public Builder setStatusBar(int color, boolean lightText) {
			return this;
		}

		public Builder setClauseLayoutResID(int layoutId, String backButtonId) {
			return this;
		}

		public Builder setNavColor(int color) {
			return this;
		}

		public Builder setNumberOffsetX(int dp) {
			return this;
		}

		public Builder setNumFieldOffsetY(int dp) {
			return this;
		}

		public Builder setLogBtnOffsetY(int dp) {
			return this;
		}

		public Builder setCheckTipText(String text) {
			return this;
		}

		public Builder setPrivacyMargin(int left, int right) {
			return this;
		}

		public Builder setPrivacyOffsetY(int dp) {
			return this;
		}

		public Builder setCheckBoxLocation(int location) {
			return this;
		}

		public Builder setAppLanguageType(int type) {
			return this;
		}

		public Builder setBackButton(boolean shown) {
			return this;
		}

		public Builder setWebDomStorage(boolean on) {
			return this;
		}

		/** A copy of the settings so far; later changes to the builder do not reach it. */
		public GenAuthThemeConfig build() {
			try {
				return (GenAuthThemeConfig) c.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
