/*
 * Drives a "forgot password" screen where the user enters a phone number, requests a verification
 * code and then submits that code before moving on. getCaptcha sends the code request. On success
 * it stores the uid from the response when one is present, then starts a one-second Timer whose
 * ticks are posted to mUIHandler, which counts the button label down and unlocks the button again.
 * The Next button sends phone, uid and code to CCLoginModel.checkcode and, on success, opens the
 * next page with those values. IMAGE_PATH arrives through setParam and is handed on to whichever
 * page is opened next.
 */
package com.valnetec.sdk.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCDeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CCPageForgetPwdPhone extends CCPage {
    private static final int COUNTDOWN_TIME = 60;
    private static final int MSG_COUNTING = 0;
    private static final int MSG_COUNTED = 1;
    /**
     * Single shared instance returned by getInstance, so field values such as uid and the
     * countdown state carry over each time the page is shown again.
     */
    private static CCPageForgetPwdPhone mInstance;
    private EditText mPhone;
    private Button close;
    private Button phone_code_btn;
    private EditText phone_code;

    private Button next_ben;
    /**
     * Sent as "0" until a successful code request returns a non-null uid in its data object; it is
     * then passed to checkcode and to the next page.
     */
    private String uid = "0";
    /**
     * Volatile because the Timer thread reads it to pick the message type while mUIHandler
     * decrements it on the handler's thread.
     */
    private volatile int mCountTime = COUNTDOWN_TIME;

    private Timer mTimer;
    private TimerTask mCounter;

    /**
     * Static and public, so the value set by setParam is shared by every instance; it is forwarded
     * unchanged in the bundles for the next page and the login page.
     */
    public static String IMAGE_PATH = "";

    /**
     * Created without a Looper argument, so it binds to the thread that builds the page and runs
     * button updates there rather than on the Timer thread. Trace: starting at 60, each
     * MSG_COUNTING takes the label to 59, 58, ... 0; the next tick sees 0, sends MSG_COUNTED, and
     * the button is enabled and reset.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTING:
                    mCountTime--;
                    phone_code_btn.setText(mCountTime + CCUtil.getResString(mContext, "cc_verify_phone_4"));
                    break;
                case MSG_COUNTED:
                    phone_code_btn.setEnabled(true);
                    stopCounter(true);
                    break;
            }
        }
    };



    private CCPageForgetPwdPhone() {

    }

    public static CCPageForgetPwdPhone getInstance() {
        if (mInstance == null) {
            mInstance = new CCPageForgetPwdPhone();
        }
        return mInstance;
    }

    /**
     * 停止计时
     */
    private void stopCounter(boolean initText) {
        // With false the count and label are left alone, which is what startCounter needs before
        // writing its own values.
        if (initText) {
            mCountTime = COUNTDOWN_TIME;
            phone_code_btn.setText("获取验证码");
        }

        // Both references are null-checked because stopCounter also runs before any countdown
        // exists, and both are cleared afterwards so a later call finds nothing to cancel.
        if (mCounter != null) {
            mCounter.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        mCounter = null;
        mTimer = null;
    }

    /**
     * 开始计时
     */
    private void startCounter() {
        // A countdown still running from an earlier code request is stopped, so only one Timer ticks.
        stopCounter(false);
        mCountTime = COUNTDOWN_TIME;
        // Shown at once, since no tick arrives during the first second.
        phone_code_btn.setText(mCountTime + CCUtil.getResString(mContext, "cc_verify_phone_4"));
        mTimer = new Timer();
        mCounter = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and touches no views; it only decides which message to
                // post, and the handler does the decrement and the UI work.
                int msgId = mCountTime > 0 ? MSG_COUNTING : MSG_COUNTED;
                Message msg = mUIHandler.obtainMessage(msgId);
                mUIHandler.sendMessage(msg);
            }
        };
        // First run after 1000 ms, then every 1000 ms; starting from 60 the button is unlocked on
        // about the 61st tick.
        mTimer.schedule(mCounter, 1000, 1000);
    }



    @Override
    public void init() {
        super.init();
        // Views are looked up by resource name through getIdentifier, so the layout needs views
        // with exactly these id names or findViewById returns null.
        close = mContentView.findViewById(mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName()));
        phone_code = mContentView.findViewById(mContext.getResources().getIdentifier("phone_code", "id", mContext.getPackageName()));
        phone_code_btn = mContentView.findViewById(mContext.getResources().getIdentifier("phone_code_btn", "id", mContext.getPackageName()));
        next_ben = mContentView.findViewById(mContext.getResources().getIdentifier("next_ben", "id", mContext.getPackageName()));
        mPhone = mContentView.findViewById(mContext.getResources().getIdentifier("et_phone", "id", mContext.getPackageName()));
        mWidgetsToRelease.add(close);
        mWidgetsToRelease.add(phone_code_btn);
        mWidgetsToRelease.add(next_ben);
        mWidgetsToRelease.add(mPhone);
        mWidgetsToRelease.add(phone_code);

        /**
         * 验证码
         */
        phone_code_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCaptcha();
            }
        });

        /**
         * 下一步
         */
        next_ben.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //获取文本
                final String pho_number = mPhone.getText().toString();
                // Both fields are checked locally before any network call; an empty field shows an
                // error and stops here.
                if (TextUtils.isEmpty(pho_number)) {
                    showErrorInfo(1017);
                    return;
                }
                String captcha = phone_code.getText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    showErrorInfo(30);
                    return;
                }

                // The loading dialog is dismissed as the first step of the callback, on both
                // outcomes.
                CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

                CCLoginModel.checkcode(pho_number, uid, captcha, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {

                    @Override
                    public void onCallBack(String result) {
                        CCDialogOneUtils.loadingDismiss();
                        // A model error only records a CMDGVC_F event with the server's res value;
                        // the user stays on this page.
                        if(foundModelError(result)) {
                            JSONObject jsonObject = CCUtil.parseModelReturn(result);
                            String res = jsonObject.optString("res");

                            Map<String,Object> eventAttribute = new HashMap<String,Object>();
                            eventAttribute.put("from","ForgetPwdPhoneCode");
                            eventAttribute.put("res",res);
                            CCAnalyse.onEvent("CMDGVC_F",eventAttribute,false);

                        }else{
                            // On success the countdown is restarted, a CMDGVC_S event is logged
                            // and the page switches to cc_page_forgetpwd_next carrying phone, uid
                            // and IMAGE_PATH.
                            startCounter();

                            Map<String,Object> eventAttribute = new HashMap<String,Object>();
                            eventAttribute.put("from","ForgetPwdPhoneCode");
                            CCAnalyse.onEvent("CMDGVC_S",eventAttribute,false);

                            /**
                             *
                             * 跳转到下步
                             */
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", pho_number);
                            bundle.putString("uid", uid);
                            bundle.putString("IMAGE_PATH", IMAGE_PATH);
                            CCActivity.to("cc_page_forgetpwd_next", bundle);
                        }
                    }
                });

            }
        });
        /**
         * 关闭按钮
         */
        close.setOnClickListener(new View.OnClickListener() {

            // Closing returns to the login page and passes IMAGE_PATH back, so that page gets the
            // same value.
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("IMAGE_PATH", IMAGE_PATH);
                CCActivity.to("cc_page_user_login", bundle);
            }
        });
    }

    /**
     * 请求验证码
     */
    private void getCaptcha() {

        // Only an empty number is rejected here; any other text goes to the server as typed.
        final String pho_number = mPhone.getText().toString();
        if (TextUtils.isEmpty(pho_number)) {
            showErrorInfo(1017);
            return;
        }


        // Disabled before the request so further taps cannot send more requests while it is
        // pending; it is enabled again on a model error, or by MSG_COUNTED at the end of the
        // countdown.
        phone_code_btn.setEnabled(false);

        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

        CCLoginModel.ProauthpCode(pho_number,CCSystem.getInstance().getAppId(),CCDeviceInfo.getInstance().getCkid(),new CCISDKHttpCallBackHandler() {

            @Override
            public void onCallBack(String result) {
                CCDialogOneUtils.loadingDismiss();


                CCLog.i("ProauthpCode:"+result);

                if(foundModelError(result)) {
                    phone_code_btn.setEnabled(true); //恢复获取验证码按钮

                    JSONObject jsonObject = CCUtil.parseModelReturn(result);
                    String res = jsonObject.optString("res");

                    Map<String,Object> eventAttribute = new HashMap<String,Object>();
                    eventAttribute.put("from","ForgetPwdPhoneCode");
                    eventAttribute.put("res",res);
                    CCAnalyse.onEvent("CMDGVC_F",eventAttribute,false);

                }else{

                    // The uid is read from result.data. If the JSON cannot be parsed or has no
                    // data object, the exception is caught and ignored, uid keeps its previous
                    // value, and the countdown still starts.
                    try {
                        JSONObject jsonObject = new JSONObject(result)
                                .getJSONObject("data");
                        if (!jsonObject.isNull("uid")) {
                            uid = jsonObject.getString("uid");
                            CCLog.i("ProauthpCodeuid:"+uid);
                        }
                    } catch (Exception e) {

                    }
                    startCounter();

                    Map<String,Object> eventAttribute = new HashMap<String,Object>();
                    eventAttribute.put("from","ForgetPwdPhoneCode");
                    CCAnalyse.onEvent("CMDGVC_S",eventAttribute,false);

                }
            }
        });



    }

    @Override
    protected void setParam(Bundle bundle) {
        super.setParam(bundle);
        // Bundle.getString gives null when the key is missing, so IMAGE_PATH can become null here
        // and is passed on as null.
        IMAGE_PATH = bundle.getString("IMAGE_PATH");
    }
}
