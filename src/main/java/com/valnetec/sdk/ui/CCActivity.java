/*
 * Hosts every SDK page in one activity: the static to() and back() methods start a new CCActivity
 * from the game activity with a "name" extra, and onCreate maps that name to a page singleton,
 * sizes the window from dimension resources and shows the page's view centred. The current
 * instance and page live in static fields shared across instances, so each navigation finishes the
 * previous instance and carries the page name and process type forward. Cached-session login runs
 * setIsCacheLogin, then initLogin, then loginCache, which races a "switch account" button against
 * the LoginSid reply and ends on the frozen page, the phone-bind page, a success callback, or a
 * fallback login route. It also runs third-party login with a retry dialog, polls a WeChat wap
 * payment result when the window resumes, and places error text on the current page.
 */
package com.valnetec.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.pay.channel.CCUnionCallBack;
import com.valnetec.sdk.pay.channel.CCWXCallback;
import com.valnetec.sdk.pay.channel.CCWeChat;
import com.valnetec.sdk.pay.core.CCPayManager;
import com.valnetec.sdk.pay.ui.page.CCPageCoco;
import com.valnetec.sdk.pay.ui.page.CCPageInputNumPw;
import com.valnetec.sdk.pay.ui.page.CCPagePayFailed;
import com.valnetec.sdk.pay.ui.page.CCPagePriority;
import com.valnetec.sdk.pay.ui.page.CCPageSelectDeno;
import com.valnetec.sdk.pay.ui.page.CCPageSelectGameCard;
import com.valnetec.sdk.pay.ui.page.CCPageSelectPayment;
import com.valnetec.sdk.pay.util.CCPayResult;
import com.valnetec.sdk.ui.page.CCPageCHUAgreement;
import com.valnetec.sdk.ui.page.CCPageCMCCAgreement;
import com.valnetec.sdk.ui.page.CCPageCTAgreement;
import com.valnetec.sdk.ui.page.CCPageCert;
import com.valnetec.sdk.ui.page.CCPageContactCustomer;
import com.valnetec.sdk.ui.page.CCPageForgetPwdNext;
import com.valnetec.sdk.ui.page.CCPageForgetPwdPhone;
import com.valnetec.sdk.ui.page.CCPageFrozen;
import com.valnetec.sdk.ui.page.CCPageGuestLogin;
import com.valnetec.sdk.ui.page.CCPagePhoneBind;
import com.valnetec.sdk.ui.page.CCPageRegistAgreement;
import com.valnetec.sdk.ui.page.CCPageRegistAgreementPrivacy;
import com.valnetec.sdk.ui.page.CCPageRegistCaptcha;
import com.valnetec.sdk.ui.page.CCPageRegistSuccess;
import com.valnetec.sdk.ui.page.CCPageRegistUser;
import com.valnetec.sdk.ui.page.CCPageResetPwd;
import com.valnetec.sdk.ui.page.CCPageSetNewPassword;
import com.valnetec.sdk.ui.page.CCPageUserLogin;
import com.valnetec.sdk.ui.page.CCPageUserLoginAkey;
import com.valnetec.sdk.ui.page.CCPageUserSelect;
import com.valnetec.sdk.ui.page.CCPageVerifyPhone;
import com.valnetec.sdk.ui.widget.CCDialog;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCGetAuthUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面，根据传入的页面名称显示对应页面
 */
public class CCActivity extends Activity {

	public static final int CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE = 1111;
	public static final int CMCC_SDK_REQUEST_MOBILE_AUTH_CODE = 2222;
	public static GenAuthnHelper mGenAuthnHelper;
	public static String mAccessToken = "";
	public static GenTokenListener mListener;
	public static String operatorType = "";
	/**
	 * The live instance, set first in onCreate and cleared in finish(); back() and back(String)
	 * call it directly, so they must run while an instance is showing.
	 */
	private static CCActivity sCurrent;
	public  static  boolean mIsCacheLogin;
	public static boolean mIsSwitchClicked;
	/**
	 * Static, so it outlives each activity instance; a name that matches no branch in onCreate, or
	 * "cc_page_regist_akey", leaves the previous page in place.
	 */
	private static CCPage mPage;
	/**
	 * Reset in each onCreate to the cc_window_height and cc_window_width dimensions, then
	 * overridden for a few pages before the layout params are built.
	 */
	private static int width;
	private static int height;
	/**
	 * One-shot flag: setWX_WAP raises it, the next onResume polls the WeChat result and clears it,
	 * and onCreate also clears it, so it only takes effect on the instance that was showing when
	 * it was set.
	 */
	private static boolean isWX_Wap;
	private static String showName;
	/**
	 * These values are filled from a successful LoginSid reply and set to "0" (is_bind_phone to 0)
	 * when that reply cannot be parsed.
	 */
	static String cert = "";
	static String adult = "";
	static String day = "";
	static String un = "";
	static String ph = "";
	static int is_bind_phone;
	/**
	 * Empty means no WeChat query result has arrived yet; the 12-second timer in onResume relies
	 * on this to report a failure.
	 */
	String mWXResult= "";
	public Context mContext = this;
	public static String aestag = "YOUR_AES_KEY_16B";


	/**
	 * 跳转到下一个页面
	 *
	 * @param page
	 *            下个页面名称
	 * @param params
	 *            打开下个页面需要用到的参数
	 */
	public static void to(String page, Bundle params) {
		/**
		 * 如果上个窗口没释放，就释放掉
		 */
		String name_from = "no_from";
		// The outgoing page's name and process type are read before it is finished, so the new
		// page can learn where it came from.
		int processType = 0;
		if (sCurrent != null) {
			if (mPage != null) {

				name_from = mPage.getName();
				processType = mPage.getProcessType();
			}

			sCurrent.finish();
		}
		Context context = CCSystem.getInstance().getGameActivity();
		Intent intent = new Intent();
		if (params == null) {
			params = new Bundle();
		}
		params.putString("name", page);
		params.putString("name_from", name_from);
		// getInt yields 0 when the key is absent, so a caller's nonzero process_type wins;
		// otherwise the previous page's value is inherited, e.g. previous type 2 and no key passed
		// gives the new page type 2.
		if (params.getInt("process_type") == 0) {
			params.putInt("process_type", processType);
		}
		intent.putExtras(params);

		// Without a game activity nothing is started, although the previous instance has already
		// been finished above.
		if (context != null) {

			intent.setClass(context, CCActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 返回到指定页面
	 *
	 * @param page
	 *            xx页面
	 */
	public static void back(String page) {
		// No name_from extra is added, so onCreate skips setParam and the target page keeps the
		// parameters it already had; the "anim_no" resource is used for both enter and exit
		// animations.
		Context context = CCSystem.getInstance().getGameActivity();
		Intent intent = new Intent();
		intent.putExtra("name", page);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, CCActivity.class);
		context.startActivity(intent);
		sCurrent.overridePendingTransition(context.getResources().getIdentifier("anim_no", "anim", context.getPackageName()), context.getResources().getIdentifier("anim_no", "anim", context.getPackageName()));
		sCurrent.finish();

	}

	/**
	 * 返回上一个页面
	 */
	public static void back() {
		// The page to return to comes from the current page's own from-name, so mPage must be set;
		// the priority page's click shield is lifted before leaving.
		CCPagePriority.setShieldClick(false);
		String from = mPage.getFromName();
		Context context = CCSystem.getInstance().getGameActivity();
		Intent intent = new Intent();
		intent.putExtra("name", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, CCActivity.class);

		context.startActivity(intent);
		sCurrent.overridePendingTransition(context.getResources().getIdentifier("cc_page_back_in", "anim", context.getPackageName()), context.getResources()
				.getIdentifier("cc_page_back_out", "anim", context.getPackageName()));
		sCurrent.finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog so it does not outlive the window that showed it.
		CCDialogUtil.loadingDismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered before the page is initialised so static calls made during page setup see
		// this instance.
		sCurrent = this;
		isWX_Wap = false;
		height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_height", "dimen", getPackageName()));
		width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
		CCSystem.getInstance().setGameContext(this);
		// 获取intent的参数
		String name = this.getIntent().getStringExtra("name");
		String from = this.getIntent().getStringExtra("name_from");
		Bundle param = this.getIntent().getExtras();

		// "empty" only sends message 0 to the dialog handler and sets no content view; the name
		// extra must be present, as every launch path here sets it.
		if (name.equals("empty")) {
			CCDialogUtil.handler.sendEmptyMessage(0);
			return;

		} else if (name.equals("cc_page_user_login_akey")) {
			CCActivity.mPage = CCPageUserLoginAkey.getInstance();
		} else if (name.equals("cc_page_guest_login")) {
			CCActivity.mPage = CCPageGuestLogin.getInstance();
		} else if (name.equals("cc_page_phone_bind")) {
			CCActivity.mPage = CCPagePhoneBind.getInstance();
		} else if (name.equals("cc_page_regist_captcha")) {
			CCActivity.mPage = CCPageRegistCaptcha.getInstance();
		} else if (name.equals("cc_page_regist_user")) {
			CCActivity.mPage = CCPageRegistUser.getInstance();
		} else if (name.equals("cc_page_verify_phone")) {
			CCActivity.mPage = CCPageVerifyPhone.getInstance();
			// The verify-phone and frozen pages use the shorter tips height.
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_tips_height", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));

		} else if (name.equals("cc_page_frozen")) {
			CCActivity.mPage = CCPageFrozen.getInstance();
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_tips_height", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));

		} else if (name.equals("cc_page_regist_success")) {
			CCActivity.mPage = CCPageRegistSuccess.getInstance();
		} else if (name.equals("cc_page_set_new_password")) {
			CCActivity.mPage = CCPageSetNewPassword.getInstance();
		} else if (name.equals("cc_page_registration_agreement")) {
			CCActivity.mPage = CCPageRegistAgreement.getInstance();
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_agreement_height", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
		} else if (name.equals("cc_page_registration_agreement_privacy")) {
			CCActivity.mPage = CCPageRegistAgreementPrivacy.getInstance();
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_agreement_height", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
		} else if (name.equals("cc_page_forgetpwd_phone")) {
			CCActivity.mPage = CCPageForgetPwdPhone.getInstance();
		} else if (name.equals("cc_page_forgetpwd_next")) {
			CCActivity.mPage = CCPageForgetPwdNext.getInstance();
		} else if (name.equals("cc_page_agreement_chu")) {
			CCActivity.mPage = CCPageCHUAgreement.getInstance();
		} else if (name.equals("cc_page_agreement_cmcc")) {
			CCActivity.mPage = CCPageCMCCAgreement.getInstance();
		} else if (name.equals("cc_page_agreement_ct")) {
			CCActivity.mPage = CCPageCTAgreement.getInstance();
		} else if (name.equals("cc_page_contact_customer")) {
			CCActivity.mPage = CCPageContactCustomer.getInstance();
		} else if (name.equals("cc_page_user_login")) {
			CCActivity.mPage = CCPageUserLogin.getInstance();
		} else if (name.equals("cc_page_regist_akey")) {
			// 不切换页面，沿用当前页面
		} else if (name.equals("cc_page_regist_failure")) {
			// A registration failure reopens the captcha registration page.
			CCActivity.mPage = CCPageRegistCaptcha.getInstance();
		} else if (name.equals("cc_page_reset_pwd")) {
			CCActivity.mPage = CCPageResetPwd.getInstance();
		} else if (name.equals("cc_pay_page_selectpayment")) {
			CCActivity.mPage = CCPageSelectPayment.getInstance();
			// The payment selection page uses the cc_window_height_290 dimension.
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_height_290", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
		} else if (name.equals("cc_pay_page_coco")) {
			CCActivity.mPage = CCPageCoco.getInstance();
		} else if (name.equals("cc_pay_page_deno")) {
			CCActivity.mPage = CCPageSelectDeno.getInstance();
		} else if (name.equals("cc_pay_page_game_card")) {
			CCActivity.mPage = CCPageSelectGameCard.getInstance();
		} else if (name.equals("cc_pay_page_payfailed")) {
			CCActivity.mPage = CCPagePayFailed.getInstance();
		} else if (name.equals("cc_pay_page_payinput_num_pw")) {
			CCActivity.mPage = CCPageInputNumPw.getInstance();
		} else if (name.equals("cc_pay_page_priority")) {
			CCActivity.mPage = CCPagePriority.getInstance();
		} else if (name.equals("cc_page_verify_reset")) {
			// Reuses the verify-phone page but keeps the default window height, unlike
			// "cc_page_verify_phone", which switches to the tips height.
			CCActivity.mPage = CCPageVerifyPhone.getInstance();

		} else if ("cc_page_user_select".equalsIgnoreCase(name)) {
			CCActivity.mPage = CCPageUserSelect.getInstance();

		} else if (name.equals("cc_page_cert")) {
			CCActivity.mPage = CCPageCert.getInstance();
			height = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_height", "dimen", getPackageName()));
			width = getResources().getDimensionPixelSize(getResources().getIdentifier("cc_window_width", "dimen", getPackageName()));
		}

		// With no page chosen and none left from before, the activity stays blank.
		if (mPage == null)
			return;
		// Parameters are applied only when name_from is present, which to() always adds and both
		// back() methods leave out.
		if (from != null) {
			mPage.setParam(param);
		}
		// 初始化界面
		mPage.init();
		// Width and height come from the dimension chosen above for this page name.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;
		this.setContentView(mPage.getView(), layoutParams);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a page is shown, the first back-key event is consumed so pages are left only
		// through their own controls; repeated events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mPage != null)
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page's auto-hide handler gets message 0 on pause; onResume sends it 1.
		if (mPage != null && mPage.getAutoHideErrorTimer() != null)
			mPage.getAutoHideErrorTimer().sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mPage != null && mPage.getAutoHideErrorTimer() != null)
			mPage.getAutoHideErrorTimer().sendEmptyMessage(1);
		// Runs after the user comes back from a WeChat wap payment: the result is queried once and
		// a 12-second timer reports a failure if no result has arrived.
		if (isWX_Wap) {
			mWXResult = "";
			CCWeChat.queryResult(new CCWXCallback() {
				@Override
				public void onWXCallback(String payResult, String errorCode) {
					mWXResult = payResult;
					CCWeChat.timer.cancel();
					// "00" reports success with code "0"; any code other than "00" and "05" opens
					// the pay-failure page with the given error code; "05" only dismisses the
					// loading dialog.
					if ("00".equals(payResult)) {
						CCPayResult.payCallbackSucc("0");
					} else if (!"05".equals(payResult)) {

						CCPayManager.getInstance().goPayFail(errorCode);

					}
					CCDialogUtil.loadingDismiss();

				}

			});

			// Interval equals duration, so onTick does no work and onFinish runs once after 12
			// seconds; a null or empty payResult leaves mWXResult empty and also ends in the
			// failure page.
			CountDownTimer timer = new CountDownTimer(12000, 12000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					CCDialogUtil.loadingDismiss();
					if (TextUtils.isEmpty(mWXResult)) {
						CCPayManager.getInstance().goPayFail("网络或参数错误");
					}
				}
			};
			timer.start();
		}
		// Cleared on every resume so only the first return after setWX_WAP triggers polling.
		isWX_Wap = false;
	}



	@Override
	public void finish() {
		// The page gets its onFinish before the window closes; clearing sCurrent afterwards marks
		// that no instance is showing until the next onCreate.
		if (mPage != null)
			mPage.onFinish();
		super.finish();
		sCurrent = null;
	}

	/**
	 * Calls a public static no-argument method by reflection; a missing class or method, or an
	 * exception thrown inside it, propagates to the caller.
	 */
	public Object invokeStaticMethod(String className, String methodName) throws Exception {
		Class<?> ownerClass = Class.forName(className);

		Method method = ownerClass.getMethod(methodName);

		return method.invoke(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 and unrecognised codes both go to CCUnionCallBack. QQ's login code goes to Tencent
		// with the captcha page's login listener.
		if (requestCode == 1001) {
			CCUnionCallBack.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == Tencent.REQUEST_LOGIN) {
			Tencent.onActivityResultData(requestCode, resultCode, data, CCPageRegistCaptcha.loginListener);
		} else {
			CCUnionCallBack.onActivityResult(requestCode, resultCode, data);
		}

	}
	/**
	 * Setting the flag starts the cached login straight away through initLogin.
	 */
	public static void setIsCacheLogin(boolean b) {
		mIsCacheLogin = b;
		initLogin();
	}

	public static void initLogin() {
		// The flag is spent after one attempt, whether or not a cached user was found.
		if (mIsCacheLogin) {
			CCCacheUser cachedUser = CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).readLatestCacheUser();
			if (cachedUser != null) {
				loginCache(cachedUser);
			}
			mIsCacheLogin = false;
		}
	}
	/**
	 * Replaces characters 3 to 6 with four asterisks, e.g. "13812345678" becomes "138****5678"; a
	 * 5-character input grows to "123****", and input shorter than 3 characters makes replace
	 * throw.
	 */
	public static String phoneMask(String strs)
	{
		if (!TextUtils.isEmpty(strs)) {
			StringBuilder sb = new StringBuilder(strs);
			sb.replace(3, 7, "****");
			return sb.toString();
		}
		return "";
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric, and phoneMask then
	 * returns it as "".
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	/**
	 * Shows a loading dialog for the cached account while LoginSid runs; mIsSwitchClicked decides
	 * which of the switch button and the server reply wins.
	 */
	public static void loginCache(final CCCacheUser cachedUser) {
		CCAnalyse.onEvent("CLDIS", null, false);
		CCLog.e("cachedUser uid = " + cachedUser.getUid());
		// Prefers the username and falls back to the phone, which is masked when all digits.
		showName = TextUtils.isEmpty(cachedUser.getUn()) ? cachedUser.getPh() : cachedUser.getUn();
		if(isNumeric(showName)){
			showName = phoneMask(showName);
		}
		CCDialogUtil.loading(CCUtil.getResString(CCSystem.getInstance().getGameActivity(), "cc_loading_2") + showName, CCUtil.getResString(CCSystem.getInstance().getGameActivity(), "cc_loading_3"),
				CCUtil.getResString(CCSystem.getInstance().getGameActivity(), "cc_loading_5"), new CCDialogUtil.CCDialogCallback() {
					@Override
					public void onCallback() {
						CCAnalyse.onEvent("CLBASA", null, false);
						CCDialogUtil.loadingDismiss();
						// Tells the pending LoginSid reply to do nothing, since the user has
						// chosen another account.
						mIsSwitchClicked = true;
						// When phone_params_type is false the captcha registration page opens with
						// IMAGE_PATH; otherwise CCGetAuth starts the other login route.
						if(!CCSystem.phone_params_type)
						{
							Bundle bu = new Bundle();
							bu.putString("IMAGE_PATH",CCSystem.IMAGE_PATH);
							to("cc_page_regist_captcha",bu);
						}else{
							CCGetAuthUtils.getInstance().CCGetAuth(CCSystem.IMAGE_PATH);
						}

					}
				});
		CCLoginModel.LoginSid(cachedUser.getSid(), cachedUser.getUid(), cachedUser.getCoco(), CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				// A reply arriving after the switch button is dropped and the flag reset, so only
				// one reply per click is ignored.
				if (mIsSwitchClicked) {
					mIsSwitchClicked = false;
					return;
				}
				CCDialogUtil.loadingDismiss();

				CCLog.e("LoginSid ... result = " + result);
				// A reply without an "error" field counts as error 2, which deletes the cached
				// account below.
				int error = CCUtil.parseModelReturn(result).optInt("error", 2);
				if (error == 0) {
					try {
						JSONObject data = CCUtil.parseModelReturn(result).getJSONObject("data");

						// Each of these throws JSONException when its key is missing, which sends
						// the reply to the failure path.
						cert = data.getString("iscert");
						adult = data.getString("isadult");
						day = data.getString("day");
						un = data.getString("un");
						ph = data.getString("ph");
						is_bind_phone = data.getInt("is_bind_phone");// 1 绑定了手机，0没有绑定手机
						cachedUser.setCert(cert);
						cachedUser.setAdult(adult);
						cachedUser.setDay(day);
						// The logged-in user is built from cached fields plus the cert, adult and
						// day just returned; the un and ph from the reply are kept only in the
						// static fields.
						CCUser user = new CCUser();
						user.set(cachedUser.getUid(), cachedUser.getUn(), cachedUser.getPh(), cachedUser.getCoco(), cachedUser.getSid(), cachedUser.getTkn(), cachedUser.getCert(), cachedUser.getAdult(), cachedUser.getDay(),
								cachedUser.getGt(), cachedUser.getPaw());
						CCSystem.getInstance().setLoginedUser(user);

						// A non-empty canceling_time sends the user to the frozen page with the
						// reply's dtl, uid, bind flag and full result, and skips LoginSave, so the
						// cache is not re-saved and no success callback is made here.
						if (!data.isNull("canceling_time")) {
							String cancelingTime = data.getString("canceling_time");
							if (!TextUtils.isEmpty(cancelingTime)) {
								Bundle bundle = new Bundle();
								bundle.putString("dtl", data.getString("dtl"));
								bundle.putString("uid", data.getString("uid"));
								bundle.putInt("is_bind_phone", is_bind_phone);
								bundle.putString("result", result);

								CCActivity.to("cc_page_frozen", bundle);
							} else {
								LoginSave(cachedUser, result, is_bind_phone);
							}
						} else {
							LoginSave(cachedUser, result, is_bind_phone);
						}
					} catch (JSONException e) {
						// On a parse failure the fields fall back to "0" and the reply counts as a
						// failure, taken below like any other.
						cert = "0";
						adult = "0";
						day = "0";
						is_bind_phone = 0;
						error = 2;
					}
				}
				// Error 1 keeps the cached account for a later attempt; any other code, including
				// the default 2 and a parse failure, deletes it.
				if (error != 0) {
					if (error != 1) {
						CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).deleteCacheUser();
					}
					String res = CCUtil.parseModelReturn(result).optString("res", "");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "CacheLogin");
					map.put("res", res);
					CCAnalyse.onEvent("CMDUNL_CacheLogin_F", map, false);
					CCLog.i("error:" + error);

					Toast.makeText(CCSystem.getInstance().getGameActivity(), "登录失败,请使用其他方式登录", Toast.LENGTH_LONG).show();
					// Same fallback route as the switch-account button.
					if(!CCSystem.phone_params_type)
					{
						Bundle bu = new Bundle();
						bu.putString("IMAGE_PATH",CCSystem.IMAGE_PATH);
						to("cc_page_regist_captcha",bu);
					}else{
						CCGetAuthUtils.getInstance().CCGetAuth(CCSystem.IMAGE_PATH);
					}

				}

			}

		});

	}

	/**
	 * Finishes a cached login: logs the success event, re-saves the cached account, then either
	 * opens phone binding or reports the user to the game.
	 */
	private static void LoginSave(CCCacheUser cachedUser, String result, int is_bind_phone) {
		CCUser user = CCSystem.getInstance().getLoginedUser();

		// Only called after a successful reply whose "data" object was already read, so data is
		// present.
		JSONObject data = CCUtil.parseModelReturn(result).optJSONObject("data");
		String ltp = data.optString("ltp");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("from", "CacheLogin");
		map.put("ltp", ltp);
		CCAnalyse.onEvent("CMDUNL_CacheLogin_S", map, false);

		saveCacheUser(cachedUser);

		// 未绑定手机时，根据绑定要求决定是否进入绑定页面
		String type = data.optString("is_bind_phone");
		// "0" opens binding only when CCSystem.bind_type is set; "1" goes on to finish; any other
		// value, including "" for a missing key, always opens binding.
		if (type.equals("0")) {
			if (CCSystem.bind_type) {
				Bundle params = new Bundle();
				params.putString("uid", user.getUid());
				to("cc_page_phone_bind", params);
				return;
			}
		} else if (!type.equals("1")) {
			Bundle params = new Bundle();
			params.putString("uid", user.getUid());
			to("cc_page_phone_bind", params);
			return;
		}
		// 完成登录工作
		user.setGt("0");

		// Local name that shadows the static showName, masked the same way as in loginCache.
		String showName = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
		if(isNumeric(showName)){
			showName = phoneMask(showName);
		}
		// The game callback fires before the success dialog is shown.
		CCResult.sdkCallBack("0", user);
		CCDialogUtil.success(showName);

		return;
	}

	/**
	 * Logs in with a third-party id: a step-1 loading dialog is shown while LoginThirdAccount
	 * runs, and on error showResult offers a retry.
	 */
	public static void loginThree(final Context context, final String threeId, final String appId) {

		final CCDialog.Builder builder = new CCDialog.Builder(context);
		builder.create(context).show();
		builder.setStep(1, "", "", CCUtil.getResString(context, "cc_loading_1"), "");

		CCLoginModel.LoginThirdAccount(threeId, "", appId, CCChannel.getChannel(), "", new CCISDKHttpCallBackHandler() {
			@Override
			public void onCallBack(String result) {
				// The dialog closes before the reply is examined, on success and failure alike.
				builder.close();
				int error = CCUtil.parseModelReturn(result).optInt("error", 2);

				if (error == 0) {
					// The reply is stored first so getLoginedUser returns the new user on the next
					// line.
					CCSystem.getInstance().saveLoginedUser(result);

					CCUser user = CCSystem.getInstance().getLoginedUser();
					String ltp = CCUtil.parseModelReturn(result).optJSONObject("data").optString("ltp");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "CocoLogin");
					map.put("ltp", ltp);
					CCAnalyse.onEvent("CMDUNL_S", map, false);

					// Unlike the cached path, a numeric name is shown here without masking.
					String showName = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
					CCResult.sdkCallBack("0", user);
					CCDialogUtil.success(showName);

				} else {

					String res = CCUtil.parseModelReturn(result).optString("res", "");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "CocoLogin");
					map.put("res", res);
					CCAnalyse.onEvent("CMDUNL_F", map, false);

					showResult(context, error, threeId, appId);
				}

			}

		});

	}

	/**
	 * Retry calls loginThree again with the same arguments, so the user can loop until success or
	 * cancel; cancel reports "-1" with no user.
	 */
	protected static void showResult(final Context context, int error, final String threeId, final String appId) {
		CCLog.i("sdk =====showResult =  " + error);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				loginThree(context, threeId, appId);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CCResult.sdkCallBack("-1", null);

			}
		});
		builder.setTitle("登陆失败");
		// Error 1 gets the network message; every other code gets the third-party verification
		// message.
		if (error == 1) {
			builder.setMessage("网络状态不好,请稍后重试");
		} else {
			builder.setMessage("第三方验证失败,请稍后重试");
		}
		builder.create().show();

	}

	private static void saveCacheUser(CCCacheUser user) {
		JSONObject json = user.toJson();
		// A null JSON form saves nothing and leaves the existing cache as it is.
		if (json != null) {
			CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).saveCacheUserOne(json);
		}
	}

	/**
	 * 显示错误信息
	 *
	 * @param errorType
	 *            错误号
	 */
	protected static void showErrorInfo(int errorType) {
		// Both error views are hidden first, so only the one chosen below is visible afterwards.
		CCLog.d("showErrorInfo, error code: " + errorType);
		if (mPage.mErrorInfoText != null) {
			mPage.mErrorInfoText.setVisibility(View.INVISIBLE);
		}
		if (mPage.mErrorInfoPage != null) {
			mPage.mErrorInfoPage.setVisibility(View.INVISIBLE);
		}
		String errorInfo = CCResultUtil.getErrorDescription(errorType);
		// Codes without a description fall back to code 3 and its text.
		if (errorInfo == null) {
			errorType = 3;
			errorInfo = CCResultUtil.getErrorDescription(errorType);
		}
		TextView errorView;
		// 输入项相关的错误显示在输入框旁，其余显示在页面上
		switch (errorType) {
		case 1001:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011:
			errorView = mPage.mErrorInfoText;
			break;
		default:
			errorView = mPage.mErrorInfoPage;
			break;
		}
		errorView.setText(errorInfo);
		errorView.setVisibility(View.VISIBLE);

		// Replaces any earlier hide task, so a scheduled hide from a previous error may still run
		// on its own view.
		mPage.autoHideError = new Runnable() {
			@Override
			public void run() {
				CCLog.d("autoHideError");
				errorView.setVisibility(View.INVISIBLE);
			}
		};
		CCLog.d("MSG  run mInBackGround :" + mPage.mInBackGround);
		// In the foreground the error hides after 5000 ms; in the background no hide is scheduled,
		// and in both cases mNeedReShowError is raised.
		if (!mPage.mInBackGround) {
			mPage.mNeedReShowError = true;
			mPage.mAutoHideErrorTimer.postDelayed(mPage.autoHideError, 5000);
		} else {
			mPage.mNeedReShowError = true;
		}
	}


	/**
	 * Shows a centred long toast with white text on a translucent black background; cc_margin_10
	 * sets both the pixel text size and the padding.
	 */
	public void showToast(String text) {

		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setBackgroundColor(Color.parseColor("#e0000000"));
		float textSize = getResources().getDimensionPixelSize(mContext.getResources().getIdentifier("cc_margin_10", "dimen", mContext.getPackageName()));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int paddingSize = getResources().getDimensionPixelSize(mContext.getResources().getIdentifier("cc_margin_10", "dimen", mContext.getPackageName()));

		tv.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

		tv.setGravity(Gravity.CENTER_HORIZONTAL);

		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Returns null between an instance's finish() and the next onCreate.
	 */
	public static CCActivity getCurrent() {
		return sCurrent;
	}

	/**
	 * Must be called while the instance that will resume is already showing, because onCreate
	 * clears the flag.
	 */
	public static void setWX_WAP(boolean wxWap) {
		isWX_Wap = wxWap;
	}

}
