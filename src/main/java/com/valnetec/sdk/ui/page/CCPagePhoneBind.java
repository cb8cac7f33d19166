/*
 * Drives a screen that binds a phone number to the user already signed in, using a verification
 * code. getCaptcha checks the number and requests a code through CCBindModel.BindthCode with the
 * uid taken from setParam. On success it starts a one-second Timer whose ticks are posted to
 * mUIHandler to count the button label down. getBindNext sends number, code and uid to
 * CCBindModel.BindPhone; on success it stores the number on the logged-in CCUser, reports "0"
 * through CCResult.sdkCallBack and shows the success dialog. The close button skips binding and
 * reports the same logged-in user through that callback.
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
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCCheckedUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCBindModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCDeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CCPagePhoneBind extends CCPage {

    private static final int COUNTDOWN_TIME = 60;
    private static final int MSG_COUNTING = 0;
    private static final int MSG_COUNTED = 1;
    /**
     * Lazily created on the first getInstance call and reused afterwards, so uid and the countdown
     * fields persist between visits.
     */
    private static CCPagePhoneBind mInstance;
    /**
     * Volatile because the Timer thread reads it to choose the message while mUIHandler decrements
     * it on the handler's thread.
     */
    private volatile int mCountTime = COUNTDOWN_TIME;
    private Button btn_close;
    private Button bind_btn;
    private EditText mPhone;
    private EditText phone_code;
    private Button phone_code_btn;
    private Timer mTimer;
    private TimerTask mCounter;
    /**
     * Set from the bundle in setParam and sent with both the code request and the bind request; it
     * is null when the bundle has no uid.
     */
    private String uid;


    /**
     * Bound to the thread that created the page, so label and enable changes happen there. Trace:
     * from 60, each MSG_COUNTING shows 59, 58, ... 0; the next tick finds 0, sends MSG_COUNTED,
     * and the button is re-enabled and reset.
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

    public static CCPagePhoneBind getInstance() {
        if (mInstance == null) {
            mInstance = new CCPagePhoneBind();
        }
        return mInstance;
    }

    /**
     * 停止计时
     */
    private void stopCounter(boolean initText) {
        // Its only caller here is MSG_COUNTED, which passes true, so the count and label are reset
        // whenever a countdown ends.
        if (initText) {
            mCountTime = COUNTDOWN_TIME;
            phone_code_btn.setText("获取验证码");
        }

        // Null checks cover a call made when no countdown is running; clearing both fields
        // afterwards marks the counter as stopped.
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
        // Reset to 60 and shown at once, since the first tick only arrives a second after
        // scheduling.
        mCountTime = COUNTDOWN_TIME;
        phone_code_btn.setText(mCountTime + CCUtil.getResString(mContext, "cc_verify_phone_4"));
        mTimer = new Timer();
        mCounter = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message; all view updates and the
                // decrement happen in mUIHandler.
                int msgId = mCountTime > 0 ? MSG_COUNTING : MSG_COUNTED;
                Message msg = mUIHandler.obtainMessage(msgId);
                mUIHandler.sendMessage(msg);
            }
        };
        // First tick after 1000 ms, then every 1000 ms, so the countdown lasts about 61 seconds
        // before the button unlocks.
        mTimer.schedule(mCounter, 1000, 1000);
    }


    @Override
    public void init() {
        super.init();
        // Views are resolved by resource name through getIdentifier; a missing id name gives null
        // here.
        mPhone = mContentView.findViewById(mContext.getResources().getIdentifier("et_phone", "id", mContext.getPackageName()));
        phone_code = mContentView.findViewById(mContext.getResources().getIdentifier("phone_code", "id", mContext.getPackageName()));
        phone_code_btn = mContentView.findViewById(mContext.getResources().getIdentifier("phone_code_btn", "id", mContext.getPackageName()));
        bind_btn = mContentView.findViewById(mContext.getResources().getIdentifier("bind_btn", "id", mContext.getPackageName()));
        btn_close = mContentView.findViewById(mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName()));

        mWidgetsToRelease.add(mPhone);
        mWidgetsToRelease.add(phone_code_btn);
        mWidgetsToRelease.add(bind_btn);
        mWidgetsToRelease.add(btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes "ok" under cc_login_type, the same value the bind callback writes, before
                // the user is reported.
                CCCheckedUtils.putString(mContext, "cc_login_type", "ok");

                Map<String,Object> eventAttribute = new HashMap<String,Object>();
                eventAttribute.put("from","CMDUNL_S");
                eventAttribute.put("ltp","5");
                CCAnalyse.onEvent("OKLOGIN_S",eventAttribute,false);

                // Requires a logged-in user, since its fields are read without a null check; the
                // shown name is the user name, or the phone number when the user name is empty.
                CCUser user = CCSystem.getInstance().getLoginedUser();
                String userName = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
                CCResult.sdkCallBack("0", user);
                CCDialogUtil.success(userName);
            }
        });

        phone_code_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCaptcha();
            }
        });

        bind_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getBindNext();
            }
        });


        // A BINDPH event with no attributes is logged every time init runs.
        CCAnalyse.onEvent("BINDPH",null,false);
    }


    @Override
    protected void setParam(Bundle bundle) {
        super.setParam(bundle);
        uid = bundle.getString("uid");
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {

        String pho_number = mPhone.getText().toString();

        // A non-zero result from CheckPhone is an error code shown to the user; isPhone then
        // applies a second check that reports code 29.
        int valid = CCUtil.CheckPhone(pho_number);
        if (valid != 0) {
            showErrorInfo(valid);
            return;
        }
        if (!CCUtil.isPhone(mPhone.getText().toString())) {
            showErrorInfo(29);
            CCLog.i("getCaptcha:手机号不正确");
            return;
        }


        // Disabled while the request is pending; a model error re-enables it, otherwise it stays
        // disabled until MSG_COUNTED.
        phone_code_btn.setEnabled(false);

        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

        CCBindModel.BindthCode(pho_number, CCSystem.getInstance().getAppId(), CCDeviceInfo.getInstance().getCkid(), uid, new CCISDKHttpCallBackHandler() {

            @Override
            public void onCallBack(String result) {
                CCDialogOneUtils.loadingDismiss();

                // On a model error only a CMDGVC_F event with the server's res value is logged and
                // no countdown starts.
                if (foundModelError(result)) {
                    phone_code_btn.setEnabled(true);

                    JSONObject jsonObject = CCUtil.parseModelReturn(result);
                    String res = jsonObject.optString("res");

                    Map<String, Object> eventAttribute = new HashMap<String, Object>();
                    eventAttribute.put("from", "BindPhoneCode");
                    eventAttribute.put("res", res);
                    CCAnalyse.onEvent("CMDGVC_F", eventAttribute, false);


                } else {
                    Map<String, Object> eventAttribute = new HashMap<String, Object>();
                    eventAttribute.put("from", "BindPhoneCode");
                    CCAnalyse.onEvent("CMDGVC_S", eventAttribute, false);
                    // The countdown starts only after a successful response, after the CMDGVC_S
                    // event.
                    startCounter();
                }
            }
        });
    }


    /**
     * 完成手机绑定
     */
    private void getBindNext() {
        String pho_number = mPhone.getText().toString();

        // The number is checked with CheckPhone and the code for emptiness before the loading
        // dialog appears.
        int valid = CCUtil.CheckPhone(pho_number);
        if (valid != 0) {
            showErrorInfo(valid);
            return;
        }

        String captcha = phone_code.getText().toString();
        if (TextUtils.isEmpty(captcha)) {
            showErrorInfo(30);
            return;
        }
        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

        CCBindModel.BindPhone(pho_number, captcha, uid, new CCISDKHttpCallBackHandler() {

            @Override
            public void onCallBack(String result) {
                CCDialogOneUtils.loadingDismiss();

                // cc_login_type is written as "ok" on both outcomes, before the result is
                // inspected.
                CCCheckedUtils.putString(mContext, "cc_login_type", "ok");

                if (foundModelError(result)) {
                    JSONObject jsonObject = CCUtil.parseModelReturn(result);
                    String res = jsonObject.optString("res");

                    Map<String, Object> eventAttribute = new HashMap<String, Object>();
                    eventAttribute.put("from", "BindPhone");
                    eventAttribute.put("res", res);
                    CCAnalyse.onEvent("CMDGVC_F", eventAttribute, false);
                } else {
                    Map<String, Object> eventAttribute = new HashMap<String, Object>();
                    eventAttribute.put("from", "BindPhone");
                    CCAnalyse.onEvent("CMDGVC_S", eventAttribute, false);

                    // The bound number is stored on the in-memory CCUser before sdkCallBack, so
                    // the callback receives the new phone and the dialog can show it when the user
                    // name is empty.
                    CCUser user = CCSystem.getInstance().getLoginedUser();
                    user.setPh(pho_number);

                    String userName = TextUtils.isEmpty(user.getUn()) ? user
                            .getPh() : user.getUn();
                    CCResult.sdkCallBack("0", user);
                    CCDialogUtil.success(userName);
                }

            }
        });

    }


    /**
     * Empty override of CCPage.onClick; clicks on this page are handled by the listeners set in
     * init.
     */
    @Override
    public void onClick(View v) {

    }
}
