// Stand-in for the operator one-click login SDK (not the real library). It reads this device's
// number from the SIM, shows its auth screen (GenLoginAuthActivity) and, when the user logs in
// there, issues a token that the stand-in server (standin.server.AccountRoutes) turns into that
// number's account. Results arrive on the main thread, after the call, as the real ones do.
package com.cmic.gen.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import com.cmic.gen.sdk.view.GenLoginPageInListener;

import java.security.SecureRandom;

import org.json.JSONObject;

import standin.server.AccountRoutes;

public class GenAuthnHelper {
	public static final String OK = "103000";
	/** The user left the auth screen. */
	public static final String USER_CANCELLED = "200020";
	/** The auth screen is showing (to the page-in listener). */
	public static final String PAGE_IN = "200087";
	private static GenAuthnHelper sInstance;
	private static final SecureRandom RANDOM = new SecureRandom();
	private Context mContext;
	private GenAuthThemeConfig mTheme = new GenAuthThemeConfig.Builder().build();
	private GenLoginPageInListener mPageInListener;
	private GenTokenListener mAuthListener;
	private int mAuthRequestCode;
	private String mPhone;
	private String mOperatorType;
	private Activity mAuthActivity;

	public static synchronized GenAuthnHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GenAuthnHelper();
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public void setPageInListener(GenLoginPageInListener listener) {
		mPageInListener = listener;
	}

	public void setAuthThemeConfig(GenAuthThemeConfig config) {
		mTheme = config;
	}

	public GenAuthThemeConfig getAuthThemeConfig() {
		return mTheme;
	}

	/** Checks that this device's SIM can log in: 103000 with operatorType and the masked number. */
	public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
		answer(listener, requestCode, readSim(appId));
	}

	/** Opens the auth screen; the token comes when the user logs in there. */
	public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
		JSONObject sim = readSim(appId);
		if (!OK.equals(sim.optString("resultCode"))) {
			answer(listener, requestCode, sim);
			return;
		}
		mAuthListener = listener;
		mAuthRequestCode = requestCode;
		Intent intent = new Intent(mContext, GenLoginAuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void quitAuthActivity() {
		if (mAuthActivity != null) {
			mAuthActivity.finish();
			mAuthActivity = null;
		}
	}

	public String getOperatorType() {
		return mOperatorType;
	}

	/** The number as the auth screen shows it: 138****8000. */
	public String getSecurityPhone() {
		return mPhone == null ? "" : mPhone.substring(0, 3) + "****" + mPhone.substring(mPhone.length() - 4);
	}

	/** Called by the auth screen when it opens. */
	public void onAuthScreen(Activity screen) {
		mAuthActivity = screen;
		if (mPageInListener != null) {
			mPageInListener.onLoginPageInComplete(PAGE_IN, result(PAGE_IN, "page in"));
		}
	}

	/** Login pressed on the auth screen with the privacy box ticked: a token for this number. */
	public void issueToken() {
		String token = "GEN" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		AccountRoutes.issuePhoneToken(token, mPhone);
		JSONObject r = result(OK, "true");
		try {
			r.put("token", token);
		} catch (Exception ignored) {
		}
		answer(mAuthListener, mAuthRequestCode, r);
	}

	/** Back pressed on the auth screen: the user left without logging in. */
	public void cancelAuth() {
		answer(mAuthListener, mAuthRequestCode, result(USER_CANCELLED, "user cancelled"));
	}

	private JSONObject readSim(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return result("102203", "app id is empty");
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String number;
		try {
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			return result("200005", "no READ_PHONE_STATE permission");
		}
		if (number != null) {
			number = number.replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", "");
		}
		if (TextUtils.isEmpty(number) || number.length() != 11) {
			return result("200010", "no SIM card or its number cannot be read");
		}
		String operator = operatorOf(tm.getSimOperator());
		if (operator == null) {
			return result("200002", "the SIM's operator does not offer one-click login");
		}
		mPhone = number;
		mOperatorType = operator;
		JSONObject r = result(OK, "true");
		try {
			r.put("operatorType", operator);
			r.put("securityphone", getSecurityPhone());
		} catch (Exception ignored) {
		}
		return r;
	}

	/** The operator behind a SIM's MCC+MNC. */
	private static String operatorOf(String mccMnc) {
		if (mccMnc == null) {
			return null;
		}
		switch (mccMnc) {
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return "移动";
		case "46001": case "46006": case "46009":
			return "联通";
		case "46003": case "46005": case "46011":
			return "电信";
		default:
			return null;
		}
	}

	private static JSONObject result(String code, String desc) {
		JSONObject r = new JSONObject();
		try {
			r.put("resultCode", code);
			r.put("desc", desc);
		} catch (Exception ignored) {
		}
		return r;
	}

	private static void answer(final GenTokenListener listener, final int requestCode, final JSONObject result) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTokenComplete(requestCode, result);
			}
		});
	}
}
