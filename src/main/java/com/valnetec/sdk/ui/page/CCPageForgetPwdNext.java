/*
 * Lets a user set a new password after a reset, then signs them in with it. The two password
 * fields are checked on every edit, and each field shows a tick or a cross mark. The next button
 * sends the new password with the stored uid. On success it calls onLogin with the stored phone.
 * That login may first clear a pending account cancellation, then LoginSave stores the user,
 * caches it, and either opens phone binding or reports success to the SDK callback. setParam must
 * run before the button is used, because phone and uid come only from it.
 */
package com.valnetec.sdk.ui.page;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.AESUtils;
import com.valnetec.sdk.util.CCCheckedUtils;
import com.valnetec.sdk.util.CCDialogUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCMyToast;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码新密码确认界面
 */
public class CCPageForgetPwdNext extends CCPage {

    /**
     * Set from the incoming Bundle in setParam and handed back to the login page when the close
     * button is pressed, so that page gets the same value this page received.
     */
    public static String IMAGE_PATH = "";

    /**
     * Created lazily on the first getInstance call; every later call returns the same object, so
     * field values such as phone, uid and datas carry over between uses of the page.
     */
    private static CCPageForgetPwdNext mInstance = null;
    private CCPageForgetPwdNext() {}
    public static CCPageForgetPwdNext getInstance() {
        if (null == mInstance)
            mInstance = new CCPageForgetPwdNext();
        return mInstance;
    }

    /**
     * View references are looked up by resource name in init, so they stay null until init has
     * run.
     */
    private Button btn_close, next_ben;
    private EditText ed_pwd, ed_pwd_2;
    private View ed_pwd_image, ed_pwd_image_no, ed_pwd2_image, ed_pwd2_image_no;
    private String phone, uid;

    @Override
    public void init() {
        super.init();

        // Ids are resolved at runtime with getIdentifier against the host package name, so the
        // layout must contain views with exactly these names or findViewById returns null.
        btn_close = mContentView.findViewById(mContext.getResources()
                .getIdentifier("btn_close", "id",mContext.getPackageName()));
        next_ben = mContentView.findViewById(mContext.getResources()
                .getIdentifier("next_ben", "id",mContext.getPackageName()));

        ed_pwd = mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd", "id",mContext.getPackageName()));
        ed_pwd_2 = mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd_2", "id",mContext.getPackageName()));
        ed_pwd_image= mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd_image", "id",mContext.getPackageName()));
        ed_pwd2_image= mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd2_image", "id",mContext.getPackageName()));
        ed_pwd2_image_no= mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd2_image_no", "id",mContext.getPackageName()));
        ed_pwd_image_no= mContentView.findViewById(mContext.getResources()
                .getIdentifier("ed_pwd_image_no", "id",mContext.getPackageName()));

        // The close button is routed by name: onClick below turns the clicked view's id back into
        // "btn_close" to decide what to do.
        mWidgetsToRelease.add(btn_close);
        setButtonListener("btn_close");

        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Updates only the marks after the text changes. Empty hides both marks of field one.
            // An invalid value shows the error and the cross. A valid value shows the tick, then
            // re-checks field two against it.
            @Override
            public void afterTextChanged(Editable editable) {
                String pwd = editable.toString();

                if (!TextUtils.isEmpty(pwd)) {
                    if (isLetterDigit(pwd)) {
                        ed_pwd_image.setVisibility(View.VISIBLE);
                        ed_pwd_image_no.setVisibility(View.GONE);

                        // Field two is compared again here because editing field one can make an
                        // earlier match stale. For example, "abc12345" in both fields, then field
                        // one changed to "abc123456", turns field two to a cross.
                        String pwd2 = ed_pwd_2.getText().toString();
                        if (isLetterDigit(pwd2)) {

                            if (pwd.equals(pwd2)) {
                                ed_pwd2_image.setVisibility(View.VISIBLE);
                                ed_pwd2_image_no.setVisibility(View.GONE);
                            } else {
                                ed_pwd_image.setVisibility(View.VISIBLE);
                                ed_pwd_image_no.setVisibility(View.GONE);
                                ed_pwd2_image.setVisibility(View.GONE);
                                ed_pwd2_image_no.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // If field two is empty, its marks are left as they were. Only a
                            // non-empty but invalid field two gets a cross.
                            if (pwd2.length()!=0){
                                ed_pwd2_image.setVisibility(View.GONE);
                                ed_pwd2_image_no.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        showErrorInfos("新密码需要8-15位,且包含字母与数字组合");
                        ed_pwd_image.setVisibility(View.GONE);
                        ed_pwd_image_no.setVisibility(View.VISIBLE);
                    }
                } else {
                    ed_pwd_image.setVisibility(View.GONE);
                    ed_pwd_image_no.setVisibility(View.GONE);
                }
            }
        });

        ed_pwd_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Mirror of the first watcher for the confirm field. An empty value hides both of its
            // marks. An invalid value shows its cross. A valid value is compared with field one,
            // and a match ticks both fields at once.
            @Override
            public void afterTextChanged(Editable editable) {

                String pwd2 = editable.toString();
                if (!TextUtils.isEmpty(pwd2)) {
                    if (isLetterDigit(pwd2)) {
                        String pwd = ed_pwd.getText().toString();

                        if (isLetterDigit(pwd)) {
                            if (pwd2.equals(pwd)) {

                                ed_pwd_image.setVisibility(View.VISIBLE);
                                ed_pwd_image_no.setVisibility(View.GONE);

                                ed_pwd2_image.setVisibility(View.VISIBLE);
                                ed_pwd2_image_no.setVisibility(View.GONE);
                            }else{
                                ed_pwd2_image.setVisibility(View.GONE);
                                ed_pwd2_image_no.setVisibility(View.VISIBLE);

                            }
                        }else{
                            ed_pwd_image.setVisibility(View.GONE);
                            ed_pwd_image_no.setVisibility(View.VISIBLE);

                            ed_pwd2_image.setVisibility(View.VISIBLE);
                            ed_pwd2_image_no.setVisibility(View.GONE);
                        }

                    }else{
                        ed_pwd2_image.setVisibility(View.GONE);
                        ed_pwd2_image_no.setVisibility(View.VISIBLE);
                    }
                }else{
                    ed_pwd2_image.setVisibility(View.GONE);
                    ed_pwd2_image_no.setVisibility(View.GONE);
                }
            }
        });

        next_ben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, and the first failure shows its numbered error and stops:
                // empty new password (1011), empty confirmation (1015), then format, then mismatch
                // (1016).
                String pwd = ed_pwd.getText().toString();
                if (TextUtils.isEmpty(pwd)){
                    showErrorInfo(1011);
                    return;
                }

                String pwd_2=ed_pwd_2.getText().toString();
                if (TextUtils.isEmpty(pwd_2)){
                    showErrorInfo(1015);
                    return;
                }

                if (isLetterDigit(pwd) && isLetterDigit(pwd_2)){

                    if (!pwd.equals(pwd_2)){
                        showErrorInfo(1016);
                        return;
                    }

                    // The loading dialog stays until the callback dismisses it. The uid from
                    // setParam identifies the account whose password is reset.
                    CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));
                    CCLoginModel.ProauthreSet(uid, pwd, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
                        @Override
                        public void onCallBack(String text) {
                            CCDialogOneUtils.loadingDismiss();
                            CCLog.i("PwdNext:" + text);

                            // A failure is only reported to analytics with the server's res value.
                            // Success logs the event, shows a toast and signs in.
                            if (foundModelError(text)) {
                                //Error !
                                String res = CCUtil.parseModelReturn(text).optString("res");
                                Map<String, Object> m = new HashMap<String, Object>();
                                m.put("from", "ForgetPwdNext");
                                m.put("res", res);
                                CCAnalyse.onEvent("CMDGVC_F", m, false);
                            } else {
                                Map<String, Object> m = new HashMap<String, Object>();
                                m.put("from", "ForgetPwdNext");
                                CCAnalyse.onEvent("CMDGVC_S", m, false);

                                CCMyToast.showMessage(mContext, "修改成功，正在登录");
                                // pwd_2 equals pwd at this point because the mismatch case
                                // returned earlier, so the new password is used for the login.
                                onLogin(phone,pwd_2);
                            }
                        }
                    });
                }else{
                    showErrorInfos("新密码需要8-15位,且包含字母与数字组合");
                }
            }
        });
    }

    //包含数字
    public static boolean containsDigit(String str){
        // find() succeeds on the first digit anywhere in the string, so "abc1" matches even though
        // it starts with letters.
        Pattern patternNum = Pattern.compile("[0-9]+");
        Matcher matcherNum = patternNum.matcher(str);
        return matcherNum.find();
    }

    //包含字母
    public static boolean containsLetter(String str) {
        // matches() must cover the whole string, so the pattern is wrapped in ".*". By default "."
        // skips line terminators, so a string with a line break never matches. Only ASCII letters
        // count.
        String regex=".*[a-zA-Z]+.*";
        Matcher m = Pattern.compile(regex).matcher(str);
        return m.matches();
    }

    //数字字母组合，至少8位
    public static boolean isLetterDigit(String str) {
        // Requires length of at least 8 plus at least one digit and one ASCII letter. For example,
        // "abc12345" passes, "abcdefgh" fails for lack of a digit, and "a1b2" fails on length. No
        // upper length limit is checked here.
        if (str.length()>=8 && containsDigit(str) && containsLetter(str)){
            return true;
        }
        return false;
    }

    private void onLogin(String username, final String password) {
        // Both values are trimmed before use. A password that passed isLetterDigit can still fail
        // the length check below: "  ab12  " has length 8, but it trims to "ab12" of length 4,
        // which gives error 1007.
        username=username.trim();
        final String paw = password.trim();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(paw)) {
            showErrorInfo(1004);
            return;
        }

        //密码长度小于6位
        if (paw.length()<6){
            showErrorInfo(1007);
            return;
        }

        //开始进行登录
        CCDialogOneUtils.loading(CCUtil.getResString(mContext, "cc_loading_1"));

        // The login type sent to the server is 1 by default and 2 when CCUtil.CheckPhone returns 0
        // for the username.
        int iv = 1;
        boolean isPhone = CCUtil.CheckPhone(username) == 0;
        if (isPhone)
            iv = 2;
        CCLoginModel.LoginPassword(username, paw, iv, CCSystem.getInstance().getAppId(), new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(final String text) {
                CCDialogOneUtils.loadingDismiss();
                // The "ok" login type flag is written before the result is checked, so it is
                // stored even when the login fails.
                CCCheckedUtils.putString(mContext,"cc_login_type", "ok");

                if (foundModelError(text)) {
                    //Error !
                    String res = CCUtil.parseModelReturn(text).optString("res");
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("from", "CocoLogin");

                    m.put("res", res);
                    CCAnalyse.onEvent("CMDUNL_F", m, false);
                } else {
                    try {
                        CCLog.d("result:"+text);
                        // The trimmed password is stored AES-encrypted under "paw" inside the
                        // response's data object. userData is that nested object, not a copy, so
                        // these puts show up in datas when it is passed to LoginSave.
                        final String pwd = AESUtils.encrypt(CCActivity.aestag, paw);
                        datas = new JSONObject(text);

                        final JSONObject userData =	datas.getJSONObject("data");
                        userData.put("paw", pwd);
                        userData.put("loginThree_type", "0");

                        // A non-empty canceling_time means the account has a pending cancellation.
                        // The user sees the server's dtl message and must confirm before login
                        // continues. Choosing option 0 ends here without saving anything.
                        if(!userData.isNull("canceling_time")){
                            if (!TextUtils.isEmpty(userData.getString("canceling_time"))) {
                                CCDialogUtils.CCDialogMessage((Activity)mContext, userData.getString("dtl"), new CCDialogUtils.ICCDialogListener() {

                                    @Override
                                    public void onComplete(int methodId) {
                                        if (methodId == 0) {
                                            return;

                                        } else {
                                            try {
                                                // The cancel request sends the uid plus whatever
                                                // CCDeviceInfo adds to the list. Only response code
                                                // 0 with a body whose dtl is "ok" goes on to save
                                                // the login.
                                                List<NameValuePair> data = new ArrayList<NameValuePair>();
                                                data.add(new BasicNameValuePair("uid", userData.getString("uid")));
                                                CCDeviceInfo.getInstance().setDeviceInfo(data);
                                                CCLog.i("uid:"+data.toString());
                                                CCDialogOneUtils.loading("Loding....");
                                                CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.getURL(CCHttpURLs.URL.canceldel), data), new CCBaseSDKResponseHandler() {

                                                    @Override
                                                    public void onCallBack(int responseCode, String response) {
                                                        CCDialogOneUtils.loadingDismiss();
                                                        if (responseCode == 0 && !response.equals("")) {
                                                            try {
                                                                JSONObject obj = new JSONObject(response);
                                                                String dtl = obj.getString("dtl");
                                                                if (dtl.equals("ok")) {
                                                                    // datas is the field, not a local, so this reads
                                                                    // whatever the field holds when the network callback
                                                                    // runs.
                                                                    LoginSave(datas, text);
                                                                } else {
                                                                    CCMyToast.showMessage(mContext, "删除注销状态失败，请重试");
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        } else {
                                                            CCMyToast.showMessage(mContext, "删除注销状态失败，请重试");

                                                        }

                                                    }
                                                });

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                    }
                                });
                            }else{
                                LoginSave(datas, text);
                            }

                        }else{
                            LoginSave(datas, text);

                        }
                    } catch (Exception e) {
                        // Any failure while handling the success response, such as a missing data
                        // object or an encryption error, shows error 3. No analytics event is sent
                        // for it.
                        showErrorInfo(3);
                    }

                }
            }
        });
    }


    /**
     * Holds the most recent parsed login response. It is kept as a field so the nested
     * cancellation callbacks can reach it after onLogin returns.
     */
    JSONObject datas;
    /**
     * data is the modified response with paw and loginThree_type added. response is the raw text,
     * which is parsed again for ltp, the cache entry and is_bind_phone.
     */
    private void LoginSave(JSONObject data, String response) {

        // The user is saved first and then read back through getLoginedUser, so the uid given to
        // analytics comes from the saved copy.
        CCSystem.getInstance().saveLoginedUser(data.toString());

        CCUser user = CCSystem.getInstance().getLoginedUser();
        CCAnalyse.setUid(user.getUid());

        JSONObject json = CCUtil.parseModelReturn(response).optJSONObject("data");

        String ltp = json.optString("ltp");
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("from", "CocoLogin");
        m.put("ltp",ltp);
        CCAnalyse.onEvent("CMDUNL_S", m, false);

        // Two caches are written. The game activity's cache gets the data object parsed from the
        // raw response. saveCacheUser then stores the modified data object, including the
        // encrypted paw, through mContext.
        CCCacheManager.getInstance(CCSystem.getInstance().getGameActivity()).saveCacheUser(json);
        saveCacheUser(data.toString());

        String is_bind_ph = json.optString("is_bind_phone");
        // An is_bind_phone value of "0" sends the user to the phone binding page with their uid
        // and returns early, so the SDK callback and success dialog are skipped in that case.
        if (is_bind_ph.equals("0")) {
            Bundle extra = new Bundle();
            extra.putString("uid", user.getUid());
            CCActivity.to("cc_page_phone_bind", extra);
            return;
        }

        // The success dialog shows the username, or the phone number when the username is empty.
        String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
        CCResult.sdkCallBack("0", user);
        CCDialogUtil.success(name);
    }


    /**
     * 保存缓存用户
     */
    private void saveCacheUser(String res) {
        // Parses the saved user again and stores its data object in both caches. A missing data
        // object does nothing, and a parse error is ignored.
        try {
            JSONObject saved = new JSONObject(res);
            JSONObject json = saved.optJSONObject("data");
            if (json != null) {
                CCCacheManager.getInstance(mContext).saveCacheUserOne(json);
                CCCacheManager.getInstance(mContext).saveCacheUser(json);
            }
        } catch (JSONException e) {
        }
    }


    @Override
    protected void setParam(Bundle data) {
        super.setParam(data);
        // Bundle.getString returns null for an absent key, so callers must supply phone, uid and
        // IMAGE_PATH for the later login and navigation to work.
        phone = data.getString("phone");
        uid= data.getString("uid");
        IMAGE_PATH=data.getString("IMAGE_PATH");
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first. Then the clicked view's id is mapped back to its resource
        // name, so only the view named "btn_close" leads back to the login page.
        super.onClick(v);

        String btnName = CCUtil.getWidgetName(mContext, v.getId());

        if (btnName.equals("btn_close")){
            Bundle args = new Bundle();
            args.putString("IMAGE_PATH", IMAGE_PATH);
            CCActivity.to("cc_page_user_login", args);
        }
    }
}
