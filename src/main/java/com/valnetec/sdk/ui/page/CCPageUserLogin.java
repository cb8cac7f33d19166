/*
 * Drives the account-and-password login page: init binds views by resource name, picks a static or
 * animated title image from IMAGE_PATH, and fills a dropdown of cached accounts whose selection
 * fills the name and decrypted password fields. A login click checks the agreement box and the
 * inputs, shows a loader and sends the credentials through CCLoginModel. The callback stores the
 * response with the password re-encrypted, then opens either the frozen-account page or LoginSave,
 * which caches the user and chooses between the phone bind page and the success callback. The
 * cacheuser list is shared by the adapter, the delete handler and the selection handler, so
 * removals go through it and then notify the adapter. Other clicks open registration, agreement,
 * forgotten-password and captcha pages, passing IMAGE_PATH along.
 */
package com.valnetec.sdk.ui.page;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.CCSpinner;
import com.valnetec.sdk.util.AESUtils;
import com.valnetec.sdk.util.CCCheckedUtils;
import com.valnetec.sdk.util.CCGetAuthUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdk.util.ImageUtils;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CCPageUserLogin extends CCPage implements AdapterView.OnItemSelectedListener {
	/**
	 * Holds the last successful login response, whose data object carries the encrypted password
	 * under paw.
	 */
	JSONObject datas;
	private EditText mTvName;
	private EditText mTvPwd;
	private Button mBtnLogin;
	private LinearLayout ll_layout;
	private CCSpinner mSpinner;
	private TextView user_login_forgetpwd;
	private CheckBox user_pwd;
	private View mVShowCacheList;
	private CheckBox mEula;
	private int layoutID;
	/**
	 * Backing list for the dropdown; the adapter reads it directly, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<CCCacheUser> cacheuser = new ArrayList<CCCacheUser>();
	private ListAdapter spinnerAdapter;
	private boolean mIsSwitchClicked = false;
	/**
	 * Only when true does init reload the latest cached user, and it is reset right after so the
	 * reload happens once per setting.
	 */
	private boolean mIsCacheLogin = false;
	public static final int CACHE_LOGIN = 0;

	private static CCPageUserLogin mInstance;
	/**
	 * Static, so the value set by setParam is shared by every instance and forwarded to the pages
	 * opened from here.
	 */
	public static String IMAGE_PATH = "";

	/**
	 * Lazily creates one shared page on the first call and returns that same page on later calls.
	 */
	public static CCPageUserLogin getInstance() {
		if (mInstance == null) {
			mInstance = new CCPageUserLogin();
		}
		return mInstance;
	}

	@Override
	public void init() {
		mProcessType = 0;
		super.init();
		CCAnalyse.onEvent("ULDIS",null,false);
		mTvName = mContentView.findViewById(mContext.getResources().getIdentifier("ed_name", "id", mContext.getPackageName()));
		mTvPwd = mContentView.findViewById(mContext.getResources().getIdentifier("ed_pwd", "id", mContext.getPackageName()));
		mBtnLogin = mContentView.findViewById(mContext.getResources().getIdentifier("ed_loginbutn", "id", mContext.getPackageName()));
		ll_layout = mContentView.findViewById(mContext.getResources().getIdentifier("ll_layout", "id", mContext.getPackageName()));
		mSpinner = mContentView.findViewById(mContext.getResources().getIdentifier("cache_user_list", "id", mContext.getPackageName()));
		user_login_forgetpwd = mContentView.findViewById(mContext.getResources().getIdentifier("user_login_forgetpwd", "id", mContext.getPackageName()));
		mVShowCacheList = mContentView.findViewById(mContext.getResources().getIdentifier("user_list_able", "id", mContext.getPackageName()));
		mEula = mContentView.findViewById(mContext.getResources().getIdentifier("cb_eula", "id", mContext.getPackageName()));
		user_pwd = mContentView.findViewById(mContext.getResources().getIdentifier("user_pwd", "id", mContext.getPackageName()));
		ImageView image_pj = mContentView.findViewById(mContext.getResources().getIdentifier("title_image_pj", "id", mContext.getPackageName()));
		GifImageView image_gif = mContentView.findViewById(mContext.getResources().getIdentifier("title_image", "id", mContext.getPackageName()));
		final File file = new File(IMAGE_PATH);
		// The result of lastName picks the title view: "true" shows a bitmap in the ImageView,
		// "gif" plays a GifDrawable in the GifImageView, and anything else shows the ImageView
		// with its layout background. The bitmap branch reads CCSystem.IMAGE_PATH, not this
		// class's IMAGE_PATH.
		if (ImageUtils.lastName(file).equals("true")) {
			image_gif.setVisibility(View.GONE);
			image_pj.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageUtils.getLocalBitmap(CCSystem.IMAGE_PATH);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			image_pj.setBackground(bd);
		} else if (ImageUtils.lastName(file).equals("gif")) {
			image_pj.setVisibility(View.GONE);
			image_gif.setVisibility(View.VISIBLE);
			try {
				CCLog.i("CCSystem.IMAGE_PATH:" + IMAGE_PATH);
				// A failure building the GifDrawable is swallowed, leaving the gif view visible
				// with no background.
				image_gif.setBackground(new GifDrawable(IMAGE_PATH));
			} catch (Exception e) {
			}
		} else {
			image_pj.setVisibility(View.VISIBLE);
			image_gif.setVisibility(View.GONE);
		}

		mWidgetsToRelease.add(mEula);
		mWidgetsToRelease.add(user_pwd);
		mWidgetsToRelease.add(mTvName);
		mWidgetsToRelease.add(mTvPwd);
		mWidgetsToRelease.add(mBtnLogin);
		mWidgetsToRelease.add(ll_layout);
		mWidgetsToRelease.add(user_login_forgetpwd);
		// Each name registered here reaches onClick, which branches on the same names.
		setButtonListener("user_login_forgetpwd");
		setButtonListener("ll_layout");
		setButtonListener("ed_loginbutn");
		setButtonListener("login_question");
		setButtonListener("login_tourist");
		setButtonListener("menu_view");
		setButtonListener("fowget_pwd");
		setButtonListener("contacts");
		setButtonListener("user_login_regist");
		setButtonListener("user_list_able");
		setButtonListener("cb_eula");
		setButtonListener("user_pwd");
		setButtonListener("tv_eula");
		setButtonListener("bt_eula");
		setButtonListener("bt_eula_Privacy");

		initSpinnerAdapter();
		mSpinner.setAdapter(spinnerAdapter);
		mSpinner.setOnItemSelectedListener(this);
		mSpinner.setSelection(0, false);

		// 如果可以获得最后一次缓存的用户
		if (mIsCacheLogin) {
			CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).readLatestCacheUser();
			mIsCacheLogin = false;
		}
		// Starts with the password shown; the checkbox listener below masks it when checked and
		// shows it again when cleared.
		togglePassword(mTvPwd, true);
		/**
		 * 复选框
		 */
		user_pwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CCLog.i("user_pwd:" + isChecked);
				if (!isChecked) {
					togglePassword(mTvPwd, true);
				} else {
					togglePassword(mTvPwd, false);
				}
			}
		});
	}

	/**
	 * Changing the input type can move the cursor, so the selection range is read first and
	 * restored afterwards; true shows plain text, false masks it.
	 */
	private void togglePassword(EditText editText, boolean isVisiblePassword) {
		int pos = editText.getSelectionEnd();
		int start = editText.getSelectionStart();

		if (isVisiblePassword) {
			// 设置密码可见
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else {
			// 设置密码不可见
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}

		// 设置运行后光标的位置和点击图片前相同
		editText.setSelection(start, pos);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final String widgetName = CCUtil.getWidgetName(mContext, v.getId());
		// 执行登陆操作
		if (widgetName.equals("ed_loginbutn")) {
			CCAnalyse.onEvent("ULBALA", null, false);
			onLogin(mTvName.getText().toString(), mTvPwd.getText().toString());
		} else if (widgetName.equals("login_question")) {
			CCAnalyse.onEvent("ULBALP", null, false);
		} else if ("user_list_able".equalsIgnoreCase(widgetName)) {
			// 展示已登录过的用户列表
			mSpinner.performClick();
		} else if ("v_user_delete".equalsIgnoreCase(widgetName)) {
			// The position comes from the tag getView set on the row's delete view; the size check
			// skips a tag that no longer fits the list, e.g. tag 3 after the list shrank to 3
			// entries.
			final int position = Integer.parseInt(v.getTag().toString());
			if (position < cacheuser.size()) {
				final CCCacheUser user = cacheuser.get(position);
				cacheuser.remove(position);
				// The open list redraws from the shortened cacheuser, then the stored copy is
				// deleted and setSpstatus hides the dropdown trigger once no entries remain.
				spinnerAdapter.notifyDataSetChanged();
				CCCacheManager.getInstance(mContext).delOneCacheUser(user);
				setSpstatus();
			}
		} else if (widgetName.equals("user_login_regist")) {
			CCAnalyse.onEvent("ULBARA", null, false);
			CCActivity.to("cc_page_regist_user", null);
		} else if (widgetName.equals("login_tourist")) {
			// 游客登录
			CCAnalyse.onEvent("GUESTL", null, false);
			touristLogin();
		} else if (widgetName.equals("bt_eula")) {
			// 《用户服务许可协议》
			CCActivity.to("cc_page_registration_agreement", null);
		} else if (widgetName.equals("bt_eula_Privacy")) {
			// 《隐私协议》
			CCActivity.to("cc_page_registration_agreement_privacy", null);
		} else if (widgetName.equals("user_login_forgetpwd")) {
			CCAnalyse.onEvent("forgetpwd", null, false);
			Bundle data = new Bundle();
			data.putString("IMAGE_PATH", IMAGE_PATH);
			CCActivity.to("cc_page_forgetpwd_phone", data);

		} else if (widgetName.equals("tv_eula")) {// 设置文字的同时和选择框的状态同步
			// Tapping the label text flips the agreement box, as tapping the box itself would.
			mEula.setChecked(!mEula.isChecked());

		} else if (widgetName.equals("ll_layout")) {

			// When phone_params_type is false the captcha registration page opens; when true the
			// current activity is closed and CCGetAuth starts with the title image path.
			if (!CCSystem.phone_params_type) {
				Bundle data = new Bundle();
				data.putString("IMAGE_PATH", IMAGE_PATH);
				CCActivity.to("cc_page_regist_captcha", data);
			} else {
				CCActivity current = CCActivity.getCurrent();
				if (current != null) {
					current.finish();
				}

				CCGetAuthUtils.getInstance().CCGetAuth(IMAGE_PATH);
				
			}

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Fills both fields from the chosen cached user; the stored password is AES-decrypted with
		// CCActivity.aestag, the same key onLogin uses to encrypt it before saving.
		if (position < cacheuser.size()) {
			final CCCacheUser user = cacheuser.get(position);
			mTvName.setText(getUserShowName(user));
			String decrypt = AESUtils.decrypt(CCActivity.aestag,getUserPassw(user) );
			mTvPwd.setText(decrypt);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Shows the dropdown trigger only when at least one cached user exists, and does nothing if
	 * that view was not found.
	 */
	private void setSpstatus() {
		if (mVShowCacheList != null) {
			boolean show = cacheuser.size() > 0;
			mVShowCacheList.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Renders each account in cacheuser as a dropdown row, reusing convertView when given;
	 * layoutID must already be resolved by initSpinnerAdapter before the first row inflates. Each
	 * row's delete view is tagged with its position and routed to this page's onClick.
	 */
	private class ListAdapter extends BaseAdapter implements SpinnerAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CCCacheUser item = getItem(position);
			if (convertView == null) {
				convertView = View.inflate(mContext, layoutID, null);
			}

			final TextView tv_username = convertView.findViewById(mContext.getResources().getIdentifier("tv_username", "id", mContext.getPackageName()));
			if (item != null) {
				tv_username.setText(getUserShowName(item));
			}

			final View delete = convertView.findViewById(mContext.getResources().getIdentifier("v_user_delete", "id", mContext.getPackageName()));
			if (delete != null) {
				delete.setOnClickListener(CCPageUserLogin.this);
				delete.setTag(position);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return cacheuser.size();
		}

		@Override
		public CCCacheUser getItem(int i) {
			return cacheuser.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}
	}

	/**
	 * Prefers the account name and falls back to the phone number only when the name is exactly
	 * empty; a null name is returned as it is.
	 */
	private String getUserShowName(CCCacheUser user) {
		final String account = user.getUn();
		if ("".equalsIgnoreCase(account)) {
			return user.getPh();
		}
		return account;
	}

	/**
	 * Returns the stored paw value, which holds the encrypted password.
	 */
	private String getUserPassw(CCCacheUser user) {
		final String password = user.getPaw();
		if ("".equalsIgnoreCase(password)) {
			return user.getPaw();
		}
		return password;
	}

	/**
	 * Checks run in order and stop at the first failure: an unchecked agreement box gives code
	 * 1000, an empty trimmed name or password gives 1004, and a password under six characters
	 * gives 1007; e.g. "  abc12 " trims to five characters and fails with 1007.
	 */
	private void onLogin(String un, String pw) {
		final String username = un.trim();
		final String password = pw.trim();
		if (!mEula.isChecked()) {
			showErrorInfo(1000);
			return;
		}
		if ((TextUtils.isEmpty(username)) || TextUtils.isEmpty(password)) {
			showErrorInfo(1004);
			return;
		}
		if (password.length() < 6) {
			showErrorInfo(1007);
			return;
		}
		CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

		// Works out the login type: when CCUtil.CheckPhone returns 0 the type ends as 2, and any
		// other result gives 1.
		int type = 0;
		if (CCUtil.CheckPhone(username) == 0) {
			type = 1;
		}
		if (type == 0) {
			type = 1;
		} else {
			type = 2;
		}
		CCLoginModel.LoginPassword(username, password, type, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {

			@Override
			public void onCallBack(String result) {
				CCDialogOneUtils.loadingDismiss();
				CCCheckedUtils.putString(mContext, "cc_login_type", "ok");
				// When foundModelError reports a failure, only an analytics event carrying the res
				// field is sent and the user stays on this page.
				if (foundModelError(result)) {
					JSONObject jo = CCUtil.parseModelReturn(result);
					String res = jo.optString("res");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("from", "CocoLogin");
					params.put("res", res);
					CCAnalyse.onEvent("CMDUNL_F", params, false);
				} else {
					try {
						// 接口返回的数据
						CCLog.d("result:" + result);

						// 密码加密
						String encrypt = AESUtils.encrypt(CCActivity.aestag, password);
						// The typed password is swapped for its encrypted form inside data before
						// saveLoginedUser; that save must come before LoginSave, which reads the
						// user back through getLoginedUser.
						datas = new JSONObject(result);
						JSONObject jsonData = datas.getJSONObject("data");
						jsonData.put("paw", encrypt);
						CCSystem.getInstance().saveLoginedUser(datas.toString());
						// 账号处于注销冻结期时进入冻结页面
						if (!jsonData.isNull("canceling_time")) {
							if (!TextUtils.isEmpty(jsonData.getString("canceling_time"))) {
								Bundle data = new Bundle();
								// 冻结时间
								data.putString("dtl", jsonData.getString("dtl"));
								// 请求的uid值
								data.putString("uid", jsonData.getString("uid"));
								//绑定手机---0没有/1是有
								data.putInt("is_bind_phone", jsonData.getInt("is_bind_phone"));
								data.putString("result", result);
								CCActivity.to("cc_page_frozen", data);
							} else {
								LoginSave(datas, result);
							}
						} else {
							LoginSave(datas, result);
						}
					} catch (Exception e) {
						showErrorInfo(3);
					}
				}
			}
		});

	}

	/**
	 * Sends success analytics with the user's uid and ltp, then caches the account twice: once
	 * from data parsed again from the raw result and once through saveCacheUser from datas, which
	 * carries the encrypted paw.
	 */
	private void LoginSave(JSONObject datas, String result) {
		final CCUser user = CCSystem.getInstance().getLoginedUser();
		CCAnalyse.setUid(user.getUid());
		JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
		final String ltp = data.optString("ltp");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("from", "CocoLogin");
		params.put("ltp", ltp);
		CCAnalyse.onEvent("CMDUNL_S", params, false);

		CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).saveCacheUser(data);
		saveCacheUser(datas.toString());

		// 绑定进入绑定页面----0/没有------1/有
		if (data.optString("is_bind_phone").equals("0")) {
			// 如果开启强制绑定手机
			if (CCSystem.bind_type) {
				Bundle bd = new Bundle();
				bd.putString("uid", user.getUid());
				CCActivity.to("cc_page_phone_bind", bd);
				return;
			} else {
				// 否则就是没有绑定
				final String success_str = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
				CCResult.sdkCallBack("0", user);
				CCDialogUtil.success(success_str);
				return;
			}
		} else if (data.optString("is_bind_phone").equals("1")) {
			final String success_str = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();

			CCResult.sdkCallBack("0", user);

			CCDialogUtil.success(success_str);
		} else {
			Bundle bd = new Bundle();
			bd.putString("uid", user.getUid());
			CCActivity.to("cc_page_phone_bind", bd);
		}
	}

	/**
	 * Saves the data object through both saveCacheUserOne and saveCacheUser; unparsable input or a
	 * missing data object leaves the cache untouched.
	 */
	private void saveCacheUser(String result) {
		try {
			final JSONObject result_json = new JSONObject(result);
			JSONObject data = result_json.optJSONObject("data");
			if (data != null) {
				CCCacheManager.getInstance(mContext).saveCacheUserOne(data);
				CCCacheManager.getInstance(mContext).saveCacheUser(data);
			}
		} catch (final JSONException e) {
		}
	}

	@Override
	protected void setParam(Bundle param) {
		super.setParam(param);
		IMAGE_PATH = param.getString("IMAGE_PATH");
	}

	/**
	 * Resolves the row layout and creates the adapter, then replaces cacheuser with the stored
	 * accounts only when the read returns a list; a null read keeps the previous entries.
	 */
	private void initSpinnerAdapter() {
		layoutID = mContext.getResources().getIdentifier("cc_item_cache_user_list", "layout", mContext.getPackageName());
		spinnerAdapter = new ListAdapter();
		ArrayList<CCCacheUser> cached = CCCacheManager.getInstance(mContext).readAllCacheUser();
		if (cached != null) {
			cacheuser.clear();
			cacheuser.addAll(cached);
		}

		
		setSpstatus();
	}

	/**
	 * Only shows a short toast; no login request is made.
	 */
	private void touristLogin() {
		Toast.makeText(mContext, "touristLogin", Toast.LENGTH_SHORT).show();

	}

}
