/*
 * Shows the phone-code verification step. It masks the target number, runs a 60-second resend
 * countdown and, once six digits are entered, logs in with the phone and code through
 * CCLoginModel. setParam supplies the phone, init binds the views and starts the countdown, and
 * onFinish stops it. The countdown is split across threads: a Timer task only posts MSG_COUNTING
 * or MSG_COUNTED to mUIHandler, and only the handler changes mCountTime and the views. A
 * successful login either routes to the frozen-account page or saves the user, reports the result
 * through CCResult and shows the success dialog.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.VerifyCodeView;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPageVerifyPhone extends CCPage {
    public static final int TYPE_RESET = 0;
    public static final int TYPE_REGIST = 1;
    public static final int TYPE_BIND = 2;
    
    /**
     * Shared instance returned by getInstance; its fields, including mPhone and the timer, carry
     * over between uses of the page.
     */
    private static CCPageVerifyPhone mInstance;    
    private TextView cc_verify_phone;
    private VerifyCodeView verifyCodeView;
    private TextView mResend;
    private TextView mCountdown;
    private LinearLayout mCountdownArea;
    private Button btn_close;
    private String mPhone;
    /**
     * Written on the UI thread by the handler and read on the Timer thread to choose the message,
     * hence volatile.
     */
    private volatile int mCountTime = COUNTDOWN_TIME;
    private TimerTask mCounter;
    private Timer mTimer;
    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static CCPageVerifyPhone getInstance() {
        if (mInstance == null) {
            mInstance = new CCPageVerifyPhone();
        }

        return mInstance;
    }

    /**
     * Replaces characters 3 to 6 with four asterisks, so "12345678901" becomes "123****8901"; null
     * or empty input gives "".
     */
    public static String phoneMask(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder source = new StringBuilder(phone);
            source.replace(3, 7, "****");
            
            return source.toString();
        } else {
            return "";
        }
    }

    @Override
    public void init() {
        super.init();
        // Picks the display event from the page that opened this one; any other source name sends
        // no event.
        if(getFromName().equals("cc_page_reset_pwd")) {
        	CCAnalyse.onEvent("RPVPDIS", null, false);
        }else if(getFromName().equals("cc_page_regist_failure")) {
        	CCAnalyse.onEvent("OFVPDIS", null, false);
        }else if(getFromName().equals("cc_page_regist_captcha")) {
        	CCAnalyse.onEvent("PRVPDIS", null, false);
        }else if(getFromName().equals("cc_page_guest_bind")) {
        	CCAnalyse.onEvent("BPVPDIS", null, false);
        }
        // Views are looked up by resource name through getIdentifier, so the layout must define
        // these ids under these exact names.
        verifyCodeView = mContentView.findViewById(mContext.getResources().getIdentifier("et_yanzhengma", "id", mContext.getPackageName()));
        mResend = mContentView.findViewById(mContext.getResources().getIdentifier("tv_resend_captcha", "id", mContext.getPackageName()));
        mCountdown = mContentView.findViewById(mContext.getResources().getIdentifier("tv_countdown", "id", mContext.getPackageName()));
        mCountdownArea = mContentView.findViewById(mContext.getResources().getIdentifier("ll_countdown", "id", mContext.getPackageName()));
        btn_close = mContentView.findViewById(mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName()));
        cc_verify_phone=mContentView.findViewById(mContext.getResources().getIdentifier("cc_verify_phone", "id", mContext.getPackageName()));
        mWidgetsToRelease.add(mResend);
        mWidgetsToRelease.add(mCountdown);
        mWidgetsToRelease.add(mCountdownArea);
        mWidgetsToRelease.add(verifyCodeView);
        mWidgetsToRelease.add(btn_close);
        mWidgetsToRelease.add(cc_verify_phone);
        // Relies on mPhone from setParam; if it is still null, phoneMask returns "" and only the
        // prefix text shows.
        cc_verify_phone.setText("验证码已发送至 " + phoneMask(mPhone));
        setButtonListener("et_captcha");
        setButtonListener("tv_resend_captcha");
        setButtonListener("bt_regist");
        // Completing the code input submits it at once; there is no separate confirm step.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
            	
        		CCAnalyse.onEvent("PROFBAR", null, false);//验证码输入完成埋点
                CCLog.i("verifyCodeView.getEditContent():"+verifyCodeView.getEditContent());
                onClickRegist(verifyCodeView.getEditContent());
            }

            @Override
            public void invalidContent() {
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//点击关闭按钮
                onBack();
            }
        });
        // The countdown starts as soon as the page is built, because a code has just been sent.
        startCounter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Resend is visible only after a countdown has ended, and startCounter hides it again. The
        // loading dialog opened here is dismissed in resendCaptcha's callback.
        if (CCUtil.getWidgetName(mContext, v.getId()).equals("tv_resend_captcha")) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("from", "PhoneVerifyRegist");
            CCAnalyse.onEvent("RSVBA", m, false);//再次获取验证码埋点
            CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
            resendCaptcha();
        }
    }

    @Override
    public void onFinish() {
        // Passing false cancels the timer without touching the views, since the page is being torn
        // down.
        stopCounter(false);
        super.onFinish();
    }

    @Override
    protected void setParam(Bundle bundle) {
        super.setParam(bundle);

        mPhone = bundle.getString("phone");
    }

    /**
     * Resets to 60, shows the countdown and hides resend, then ticks once per second after a
     * one-second delay. Trace: the tick at 1s reads 60 and the handler drops it to 59; the tick at
     * 60s reads 1 and drops it to 0; the tick at 61s reads 0 and posts MSG_COUNTED.
     */
    private void startCounter() {
        mCountTime = COUNTDOWN_TIME;
        mCountdown.setText(String.valueOf(mCountTime) + CCUtil.getResString(mContext, "cc_verify_phone_4"));
        mCountdownArea.setVisibility(View.VISIBLE);
        mResend.setVisibility(View.INVISIBLE);
        mTimer = new Timer();
        mCounter = new TimerTask() {

            @Override
            public void run() {
                int flag;
                if (mCountTime > 0) {
                    flag = MSG_COUNTING;
                } else {
                    flag = MSG_COUNTED;
                }

                // The task runs on the Timer thread, so it only posts a message; all view updates
                // happen in mUIHandler.
                Message msg = mUIHandler.obtainMessage(flag);
                mUIHandler.sendMessage(msg);
            }
        };

        mTimer.schedule(mCounter, 1000, 1000);
    }

    /**
     * With reset true it also restores 60 and swaps the countdown for the resend link. In both
     * cases the task and the Timer are cancelled and nulled, so a later startCounter builds fresh
     * ones.
     */
    private void stopCounter(boolean reset) {
        if (reset) {
            mCountTime = COUNTDOWN_TIME;
            mCountdown.setText(String.valueOf(mCountTime) + CCUtil.getResString(mContext, "cc_verify_phone_4"));
            mCountdownArea.setVisibility(View.INVISIBLE);
            mResend.setVisibility(View.VISIBLE);
        }

        if (mCounter != null) {
            mCounter.cancel();
        }

        if (mTimer != null) {
            // Timer.cancel ends the timer's background thread; cancelling only the task would
            // leave that thread alive.
            mTimer.cancel();
        }

        mCounter = null;
        mTimer = null;
    }

    private void onClickRegist(String captcha) {

        int length = captcha.length();//获取输入验证码的长度

        // Codes shorter than six characters are rejected locally with error 1001 and never sent.
        if (length < 6) {//6位验证码
            showErrorInfo(1001);//格式错误
            return;
        }
        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
        CCLoginModel.LoginCode(mPhone, captcha, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {

            @Override
            public void onCallBack(String obj) {
                CCLog.d(obj);
                CCDialogOneUtils.loadingDismiss();
                // Server-reported failures are only logged as CMDRA_F with the res field; there is
                // no navigation, so the user can enter the code again.
                if (foundModelError(obj)) {//捕获后台报错信息
                    //不是正确的返回，用户没有登录成功，统计到码表里
                    String res = CCUtil.parseModelReturn(obj).optString("res");
                    Map<String,Object> m = new HashMap<String,Object>();
                    m.put("res", res);
                    CCAnalyse.onEvent("CMDRA_F", m, false);
                } else {
                    try {
                        JSONObject json = new JSONObject(obj);
                        // data arrives as a JSON string inside the response, so it is parsed a
                        // second time. A missing key makes getString or getInt throw, which lands
                        // in showErrorInfo(3).
                        JSONObject data = new JSONObject(json.getString("data"));
                        CCDialogOneUtils.loadingDismiss();
                        // The login is stored before branching, because onLoginSuccess reads the
                        // user back through getLoginedUser.
                        CCSystem.getInstance().saveLoginedUser(json.toString());
                        // A non-empty canceling_time sends the user to the frozen page with dtl,
                        // uid, is_bind_phone and the raw response, skipping the success flow. A
                        // null or empty value goes straight to onLoginSuccess.
                        if (!data.isNull("canceling_time")) {
                            if (!TextUtils.isEmpty(data.getString("canceling_time"))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dtl", data.getString("dtl"));
                                bundle.putString("uid", data.getString("uid"));
                                bundle.putInt("is_bind_phone", data.getInt("is_bind_phone"));
                                bundle.putString("result", obj);
                                CCActivity.to("cc_page_frozen", bundle);
                                return;
                            } else {
                                onLoginSuccess(obj);
                            }
                        } else {
                            onLoginSuccess(obj);
                        }
                    } catch (Exception e) {
                        showErrorInfo(3);
                    }
                }

            }
        });
    }

    private void onLoginSuccess(String obj) {
        // Reads back the user that onClickRegist's callback saved just before.
        CCUser user = CCSystem.getInstance().getLoginedUser();
        CCAnalyse.setUid(user.getUid());

        Map<String,Object> m = new HashMap<String,Object>();
        m.put("from", "OneClickRegist");
        m.put("ltp", "2");
        CCAnalyse.onEvent("CMDRA_S", m, false);//登入成功

        saveCacheUser(obj);
        // The display name falls back to the phone number when the user name is empty.
        String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
        CCResult.sdkCallBack("0",user);
        CCDialogUtil.success(name);
    }

    /**
     * Caches the data object of the login response. A missing data object or unparsable JSON is
     * skipped without error.
     */
    private void saveCacheUser(String result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                CCCacheManager.getInstance(mContext).saveCacheUserOne(data);
            }
        } catch (JSONException e) {
        }
    }

    private void resendCaptcha() {
        // Sends the phone and app id with an empty third argument. On success the countdown
        // restarts. On failure the resend link, already visible since stopCounter(true), stays
        // available for another try.
        CCLoginModel.ProauthrCode(mPhone, CCSystem.getInstance().getAppId(), "", new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String obj) {
                CCLog.d(obj);
                CCDialogOneUtils.loadingDismiss();
                if (foundModelError(obj)) {
                    //不是正确的返回，验证码发送失败，统计到码表里
                    String res = CCUtil.parseModelReturn(obj).optString("res");
                    Map<String,Object> m = new HashMap<String,Object>();
                    m.put("from", "LoginRegistPhone");
                    m.put("res", res);
                    CCAnalyse.onEvent("CMDGVC_F", m, false);
                } else {
                    Map<String,Object> m = new HashMap<String,Object>();
                    m.put("from", "LoginRegistPhone");
                    CCAnalyse.onEvent("CMDGVC_S", m, false);
                    startCounter();
                }
            }
        });
    }

    private static final int COUNTDOWN_TIME = 60;
    private static final int MSG_COUNTING = 0;
    private static final int MSG_COUNTED = 1;
    /**
     * Created during construction, so it dispatches on the looper of the thread that builds the
     * page. MSG_COUNTING decrements and redraws; MSG_COUNTED resets through stopCounter(true).
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_COUNTING:
                mCountTime--;
                mCountdown.setText(String.valueOf(mCountTime) + CCUtil.getResString(mContext, "cc_verify_phone_4"));
                break;

            case MSG_COUNTED:
                stopCounter(true);
                break;
            }
        }
    };
    
}
