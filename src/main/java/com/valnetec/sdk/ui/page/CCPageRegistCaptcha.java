/*
 * Runs the phone-captcha page and the QQ and WeChat login buttons on it. init binds views by
 * resource name, hides the social buttons according to CCSystem flags, picks a title image from
 * IMAGE_PATH (supplied earlier through setParam) and sets mType from the page the user came from.
 * Taps go through onClick; the captcha button leads to getCaptcha, which checks the agreement box
 * and the number, requests a code through CCLoginModel and then opens the verify page. QQ login
 * runs through the static loginListener: token, then union id, then nickname, then loginThree,
 * which saves the user and either opens phone binding or reports success. The static mTencent and
 * the instance's mType are shared state that later callbacks read.
 */
package com.valnetec.sdk.ui.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCCheckedUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCMyToast;
import com.valnetec.sdk.util.CCResult;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdk.util.CCWechatLoginAuthorization;
import com.valnetec.sdk.util.ImageUtils;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 发送手机安全码
 */
public class CCPageRegistCaptcha extends CCPage {

    /**
     * mType holds one of these three values. Only TYPE_FAIL and TYPE_REGIST add a "from" tag to
     * analytics in onClick and getCaptcha; TYPE_PHONELOGIN sends none of those events.
     */
    public static final int TYPE_REGIST = 0;
    public static final int TYPE_FAIL = 1;
    public static final int TYPE_PHONELOGIN = 2;
    private int mType = TYPE_REGIST;
    private CheckBox mEula;
    private EditText mPhone;
    private LinearLayout ll_layout;
    private View m_Title;
    private ImageView title_image_pj ;
    private ImageView weixin_login ;
    private ImageView qq_login ;
    /**
     * Replaced on every QQ tap and read by the static loginListener callbacks, so it must be
     * assigned before mTencent.login is called.
     */
    public static Tencent mTencent;

    private static CCPageRegistCaptcha mInstance;

    /**
     * One shared page instance is created on first call, so fields such as IMAGE_PATH persist
     * between visits; init sets mType again on every visit.
     */
    public static CCPageRegistCaptcha getInstance() {
        if (mInstance == null)
            mInstance = new CCPageRegistCaptcha();
        return mInstance;
    }

    /**
     * Starts empty and is replaced in setParam, which stores null if the bundle lacks the key;
     * init then passes it to new File, which rejects a null path, so the bundle must carry
     * IMAGE_PATH.
     */
    private String IMAGE_PATH= "";
    @Override
    public void init() {
        super.init();
        CCLog.i("mType:"+mType);
        // Views are resolved by name through getIdentifier, which returns 0 for a name the package
        // does not define; findViewById then finds nothing, and the later setVisibility or
        // setOnClickListener calls on that view would fail.
        mEula = mContentView.findViewById(mContext.getResources().getIdentifier("cb_accept_eula",
                "id", mContext.getPackageName()));
        mPhone = mContentView.findViewById(mContext.getResources().getIdentifier("et_phone",
                "id", mContext.getPackageName()));
        ll_layout = mContentView.findViewById(mContext.getResources().getIdentifier("ll_layout",
                "id", mContext.getPackageName()));
        weixin_login = mContentView.findViewById(mContext.getResources().getIdentifier("weixin_login",
                "id", mContext.getPackageName()));
        qq_login = mContentView.findViewById(mContext.getResources().getIdentifier("qq_login",
                "id", mContext.getPackageName()));
        title_image_pj = mContentView.findViewById(mContext.getResources().getIdentifier("title_image_pj",
                "id", mContext.getPackageName()));
        GifImageView  title_image = mContentView.findViewById(mContext.getResources().getIdentifier("title_image",
                "id", mContext.getPackageName()));

        mWidgetsToRelease.add(mEula);
        mWidgetsToRelease.add(mPhone);
        mWidgetsToRelease.add(ll_layout);
        mWidgetsToRelease.add(weixin_login);
        mWidgetsToRelease.add(qq_login);
        mWidgetsToRelease.add(title_image);

        // Each name registered here comes back through onClick, which turns the view id into a
        // name and compares strings, so the two lists must match; et_phone, cb_accept_eula and
        // tv_regist_account have no branch there and reach only super.onClick.
        setButtonListener("ll_layout");
        setButtonListener("et_phone");
        setButtonListener("bt_get_captcha");
        setButtonListener("cb_accept_eula");
        setButtonListener("tv_accept_eula");
        setButtonListener("bt_eula");
        setButtonListener("bt_eula_Privacy");
        setButtonListener("tv_regist_account");
        // When the flag is false the button is hidden, but its click listener below is still
        // attached.
        if(!CCSystem.qq_params_type){
            qq_login.setVisibility(View.GONE);
        }
        qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both social buttons refuse to start until the agreement box is ticked and show
                // error 1000 instead; getCaptcha applies the same check.
                if (!mEula.isChecked()) {
                    showErrorInfo(1000);
                    return;
                }

                // This dialog stays open until a loginListener or qqListener callback ends the
                // flow: an error, cancel or warning, a bad token reply, or the arrival of the
                // union id.
                CCDialogOneUtils.loading(CCUtil.getResString(CCSystem.getInstance().getGameActivity(), "cc_loading_3"));
                // A new Tencent instance on every tap overwrites the static mTencent that
                // loginListener reads when login returns.
                mTencent = Tencent.createInstance(CCSystem.app_id_qq, CCSystem.getInstance().getGameActivity().getApplicationContext(), "com.tencent.sample.fileprovider");
                Tencent.setIsPermissionGranted(true);
                // The page context is cast to Activity, so the page must run in an Activity; the
                // result arrives in the static loginListener.
                mTencent.login((Activity)mContext, "all", loginListener);
            }
        });


        if(!CCSystem.wx_params_type){
            weixin_login.setVisibility(View.GONE);
        }
        weixin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!mEula.isChecked()) {
                    showErrorInfo(1000);
                    return;
                }

                new CCWechatLoginAuthorization((Activity)mContext,"ccpage");
            }
        });

        // Three cases by ImageUtils.lastName of the path: "true" shows a decoded bitmap in
        // title_image_pj, "gif" plays an animated GifDrawable in title_image, and any other result
        // shows title_image_pj with whatever background it already has.
        if (ImageUtils.lastName(new File(IMAGE_PATH)).equals("true")) {
            title_image.setVisibility(View.GONE);
            title_image_pj.setVisibility(View.VISIBLE);

            Bitmap bitmap = ImageUtils.getLocalBitmap(IMAGE_PATH);
            Drawable drawable =new BitmapDrawable(bitmap);
            title_image_pj.setBackground(drawable);


        } else if (ImageUtils.lastName(new File(IMAGE_PATH)).equals("gif")) {
            title_image_pj.setVisibility(View.GONE);
            title_image.setVisibility(View.VISIBLE);
            // A GIF that fails to load is ignored; title_image stays visible with its previous
            // background.
            try {

                CCLog.i("CCSystem.IMAGE_PATH:" +IMAGE_PATH );
                GifDrawable gifFromPath = new GifDrawable(IMAGE_PATH);
                title_image.setBackground(gifFromPath);
            } catch (Exception e) {

            }

        }else {
            title_image_pj.setVisibility(View.VISIBLE);
            title_image.setVisibility(View.GONE);
        }

        //根据来源修改
        if (getFromName().equals("cc_page_regist_akey")) {
            // mType is set from the page that opened this one: the one-key registration page gives
            // TYPE_FAIL, the user login page gives TYPE_PHONELOGIN, and any other source gives
            // TYPE_REGIST. Because this runs at the end of init on the shared instance, the log at
            // the top of init shows the previous visit's type.
            mType = TYPE_FAIL;
            CCAnalyse.onEvent("OFDIS", null,false);
        } else if (getFromName().equals("cc_page_user_login")) {
            mType = TYPE_PHONELOGIN;
            CCAnalyse.onEvent("PRDIS", null,false);
        } else {
            mType = TYPE_REGIST;
            CCAnalyse.onEvent("PRDIS", null ,false);
            m_Title = mContentView.findViewById(mContext.getResources().getIdentifier("title",
                    "id", mContext.getPackageName()));
        }
    }



    @Override
    public void onClick(View v) {
        // The base page handles every tap first, then the widget name picks this page's branch.
        super.onClick(v);

        String widget = CCUtil.getWidgetName(mContext, v.getId());
        if (widget.equals("bt_get_captcha")) {
            // The GVCBA event is sent before validation, so it is logged even when getCaptcha
            // later rejects the input and sends no request.
            if( mType == TYPE_FAIL) {
                Map<String, Object> map = new HashMap<>();
                map.put("from", "OneClickRegistFailed");
                CCAnalyse.onEvent("GVCBA", map ,false);
            }else if( mType == TYPE_REGIST) {
                Map<String, Object> map = new HashMap<>();
                map.put("from", "PhoneVerifyRegist");
                CCAnalyse.onEvent("GVCBA", map ,false);
            }
            getCaptcha();
        } else if (widget.equals("tv_accept_eula")) {
            // Tapping the label toggles the checkbox, so the label acts as part of the checkbox.
            mEula.setChecked(!mEula.isChecked());
        } else if ("bt_eula".equalsIgnoreCase(widget)) {
            CCActivity.to("cc_page_registration_agreement",null);
        }else if (widget.equals("bt_eula_Privacy")) {
            CCActivity.to("cc_page_registration_agreement_privacy",null);
        } else if (widget.equals("ll_layout")) {
            CCAnalyse.onEvent("PRBAAR", null ,false);
            // IMAGE_PATH is forwarded under the same key setParam reads, so the login page
            // receives the title image path this page received.
            Bundle bundle= new Bundle();
            bundle.putString("IMAGE_PATH",IMAGE_PATH);
            CCActivity.to("cc_page_user_login",bundle);
        }
    }
    @Override
    protected void setParam(Bundle param) {
        super.setParam(param);
        // param must be non-null; a missing key leaves IMAGE_PATH null.
        IMAGE_PATH = param.getString("IMAGE_PATH") ;
    }
    /**
     * 手机获取验证码
     */
    private void getCaptcha() {


        // Checks run in a fixed order and stop at the first failure: agreement (error 1000), then
        // any nonzero code from CheckPhone, then isPhone (error 29). For example, a valid number
        // with the box unticked shows only 1000 and sends no request.
        if (!mEula.isChecked()) {
            showErrorInfo(1000);
            return;
        }

        int err = CCUtil.CheckPhone(mPhone.getText().toString());

        if (err != 0) {
            showErrorInfo(err);
            return;
        }

        if (!CCUtil.isPhone(mPhone.getText().toString())) {
            showErrorInfo(29);
            CCLog.i("getCaptcha:手机号不正确");
            return;
        }
        // The callback dismisses this dialog first, whatever the result.
        CCDialogOneUtils.loading(CCUtil.getResString(mContext,"cc_loading_1"));
        CCLog.i("mType:"+mType);

        CCLoginModel.ProauthrCode(mPhone.getText().toString(), CCSystem.getInstance().getAppId(),"",new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String result) {

                CCDialogOneUtils.loadingDismiss();
                // The login-type flag is written before the error check, so it is stored even when
                // the server reports a failure.
                CCCheckedUtils.putString(mContext,"cc_login_type","ok");

                // On an error, only the CMDGVC_F event with the reply's "res" is recorded and the
                // page stays open; the user can tap again.
                if (foundModelError(result)) {
                    if( mType == TYPE_FAIL) {
                        String res = CCUtil.parseModelReturn(result).optString("res");
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "OneClickRegistFailed");
                        map.put("res", res);
                        CCAnalyse.onEvent("CMDGVC_F", map ,false);
                    }else  if( mType == TYPE_REGIST) {
                        String res = CCUtil.parseModelReturn(result).optString("res");
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "PhoneVerifyRegist");
                        map.put("res", res);
                        CCAnalyse.onEvent("CMDGVC_F", map ,false);
                    }
                    return;
                }else{
                    if( mType == TYPE_FAIL) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "OneClickRegistFailed");
                        CCAnalyse.onEvent("CMDGVC_S", map ,false);
                    }else if( mType == TYPE_REGIST) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "PhoneVerifyRegist");
                        CCAnalyse.onEvent("CMDGVC_S", map ,false);
                    }
                }


                // The number is read again from the field when the reply arrives, so text edited
                // during the request is what gets passed to the verify page.
                String phone = mPhone.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                // The type tells the verify page which flow started the captcha.
                bundle.putInt("type", CCPageVerifyPhone.TYPE_REGIST);
                CCActivity.to("cc_page_verify_phone",bundle);

            }
        });
    }



    /**
     * 第三方登陆
     */
    public static void loginThree(final Context context, final String unionid, final String nickname, String appId,String type) {
        // Static so the QQ callbacks can call it without a page instance; the QQ flow passes type
        // "2", and the channel comes from CCChannel.
        CCLoginModel.LoginThirdAccount(unionid, nickname, appId, CCChannel.getChannel(), type, new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String result) {
                // A reply without "error" reads as 2 and counts as a failure, and only 0 is success.
                int error = CCUtil.parseModelReturn(result).optInt("error",2);
                CCDialogOneUtils.loadingDismiss();
                CCDialogUtil.loadingDismiss();

                // The loading dialogs (QQ's, WeChat's) are already closed above, so the exception
                // below leaves no dialog open.
                CCLog.i("onCallBack:"+result);
                if(error==0){
                    try {
                        // The reply's data object gets loginThree_type "1" before the whole reply
                        // is saved as the logged-in user. A reply without "data" makes
                        // getJSONObject throw, and the catch reports CMDUNL_F.
                        JSONObject j = new JSONObject(result);
                        JSONObject data = j.getJSONObject("data");
                        data.put("loginThree_type", "1");
                        CCLog.d("loginThree:" + j.toString());
                        CCSystem.getInstance().saveLoginedUser(j.toString());
                        /**
                         * 登录账号
                         */
                        CCUser usr = CCSystem.getInstance().getLoginedUser();
                        // The reply is parsed again here, separately from j; if this data object
                        // is null, optString throws and the catch reports CMDUNL_F.
                        JSONObject rsp_data = CCUtil.parseModelReturn(result).optJSONObject("data");
                        String ltp = rsp_data.optString("ltp");
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "CocoLogin");
                        map.put("ltp", ltp);
                        CCAnalyse.onEvent("CMDUNL_S", map ,false);

                        // Binding rule: "0" opens phone binding only when CCSystem.bind_type is
                        // set, and otherwise falls through to success; "1" goes to success; any
                        // other value, including a missing key (read as ""), always opens binding.
                        // In every binding case the method returns without calling sdkCallBack.
                        if (rsp_data.optString("is_bind_phone").equals("0")) { //没有绑定手机
                            if (CCSystem.bind_type) {
                                Bundle bu = new Bundle();
                                bu.putString("uid", usr.getUid());
                                CCActivity.to("cc_page_phone_bind", bu);
                                return;
                            }
                        }
                        else {
                            if (!rsp_data.optString("is_bind_phone").equals("1")) {
                                Bundle bu = new Bundle();
                                bu.putString("uid", usr.getUid());
                                CCActivity.to("cc_page_phone_bind", bu);
                                return;
                            }
                        }


                        // The login-type flag is written only on this success path, after the
                        // binding checks.
                        CCCheckedUtils.putString(context,"cc_login_type","ok");

                        /**
                         * 登录成功界面
                         */
                        String showName; //昵称没有就换手机号码
                        // The nickname is shown when present; an empty nickname falls back to the
                        // phone number. The user object is read back from CCSystem after saving,
                        // not from the raw reply.
                        if(TextUtils.isEmpty(usr.getUn())){
                            showName= usr.getPh();
                        }else{
                            showName= usr.getUn();
                        }
                        // The host is notified with code "0" and the user before the success
                        // dialog opens.
                        CCResult.sdkCallBack("0", usr);
                        CCDialogUtil.success(showName);


                    } catch (Exception e) {
                        // Any exception in the success branch, such as a malformed reply or a null
                        // user, is reported as the same CMDUNL_F failure as a nonzero error code.
                        Map<String, Object> map = new HashMap<>();
                        map.put("from", "CocoLogin");
                        map.put("res", CCUtil.parseModelReturn(result).optString("res"));
                        CCAnalyse.onEvent("CMDUNL_F", map ,false);
                    }
                }else {
                    String res = CCUtil.parseModelReturn(result).optString("res");
                    Map<String, Object> map = new HashMap<>();
                    map.put("from", "CocoLogin");
                    map.put("res", res);
                    CCAnalyse.onEvent("CMDUNL_F", map ,false);
                }

            }
        });
    }
    /**
     * A single static listener shared by every page instance. It chains three Tencent calls: the
     * login reply supplies the token, UnionInfo supplies the union id, and UserInfo supplies the
     * nickname before loginThree runs.
     */
    public static IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(final Object response) {
            // the response carries the access token, so it is not logged
            CCLog.i("qq返回");

            try {
                // getString throws when access_token, expires_in or openid is missing; the outer
                // catch then only closes the loading dialog, and no message is shown.
                JSONObject jsonObject = new JSONObject(response.toString());
                String accessToken = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openID = jsonObject.getString("openid");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openID)) {

                    // The token and openid are applied to mTencent before isSessionValid is
                    // checked, so the check judges the values just received.
                    mTencent.setAccessToken(accessToken, expires);
                    mTencent.setOpenId(openID);
                    if (mTencent != null && mTencent.isSessionValid()) {

                        // Handles the union id reply; its onError and onCancel close the dialog
                        // that the QQ button opened.
                        IUiListener qqListener = new DefaultUiListener() {
                            @Override
                            public void onError(UiError e) {
                                CCLog.i("onError：" + e.toString());
                                CCDialogOneUtils.loadingDismiss();
                                CCMyToast.showMessage(CCSystem.getInstance().getGameActivity(), e.toString());
                            }

                            @Override
                            public void onComplete(Object response) {
                                if (null != response) {
                                    // The dialog closes as soon as the union id reply arrives, so
                                    // the nickname request that follows runs with no loading
                                    // dialog.
                                    CCDialogOneUtils.loadingDismiss();
                                    CCLog.i("onComplete：" + response.toString());

                                    JSONObject jsonResponse = (JSONObject) response;
                                    try {
                                        // A reply without unionid ends the flow here, with no
                                        // login and no message.
                                        if (!jsonResponse.isNull("unionid")) {
                                            final String unionid = jsonResponse.getString("unionid");
                                            CCLog.i("unionid：" + unionid);


                                            IUiListener listener = new DefaultUiListener() {
                                                @Override
                                                public void onError(UiError e) {
                                                    CCLog.i("onError：" + e.toString());
                                                    CCDialogOneUtils.loadingDismiss();
                                                    CCMyToast.showMessage(CCSystem.getInstance().getGameActivity(), e.toString());
                                                }

                                                @Override
                                                public void onComplete(final Object response) {
                                                    if (null != response) {
                                                        CCLog.i("onComplete：" + response.toString());
                                                        JSONObject jsonResponse = (JSONObject) response;
                                                        try {
                                                            // The nickname must be present for loginThree to
                                                            // run; otherwise the flow stops after logging the
                                                            // reply.
                                                            if (!jsonResponse.isNull("nickname")) {
                                                                final String nickname = jsonResponse.getString("nickname");
                                                                CCLog.i("nickname：" + nickname);
                                                                CCPageRegistCaptcha.loginThree(CCSystem.getInstance().getGameActivity(), unionid, nickname, CCSystem.getInstance().getAppId(),"2");
                                                            }
                                                        } catch (Exception e) {
                                                            CCLog.i("onError：" + e.toString());
                                                        }
                                                    } else {
                                                        CCLog.i("获取不到");
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    CCLog.i("取消");
                                                    CCDialogOneUtils.loadingDismiss();
                                                }
                                            };
                                            // The user-info request reuses the same QQ token;
                                            // unionid is captured from the enclosing callback.
                                            UserInfo userInfo = new UserInfo(CCSystem.getInstance().getGameActivity(), mTencent.getQQToken());
                                            userInfo.getUserInfo(listener);

                                        }
                                    } catch (Exception e) {
                                        CCLog.i("onError：" + e.toString());
                                    }
                                } else {
                                    CCLog.i("获取不到");
                                    CCDialogOneUtils.loadingDismiss();
                                }
                            }

                            @Override
                            public void onCancel() {
                                CCLog.i("取消");
                                CCDialogOneUtils.loadingDismiss();

                            }
                        };
                        // Starts the union id request with the freshly set token; its reply goes
                        // to qqListener.
                        UnionInfo unionInfo = new UnionInfo(CCSystem.getInstance().getGameActivity(), mTencent.getQQToken());
                        unionInfo.getUnionId(qqListener);
                    } else {
                        CCDialogOneUtils.loadingDismiss();
                    }
                } else {
                    CCDialogOneUtils.loadingDismiss();
                }
            } catch (Exception e) {
                CCDialogOneUtils.loadingDismiss();
            }
        }

        @Override
        public void onError(UiError e) {
            CCLog.i("qq返回onError：" + e.toString());
            CCDialogOneUtils.loadingDismiss();
            CCMyToast.showMessage(CCSystem.getInstance().getGameActivity(), e.toString());

        }


        @Override
        public void onCancel() {

            CCLog.i("qq返回onCancel：");
            CCDialogOneUtils.loadingDismiss();

        }

        // A warning ends the QQ attempt just as cancel does, closing the dialog without a message.
        @Override
        public void onWarning(int i) {
            CCLog.i("qq返回onWarning：");
            CCDialogOneUtils.loadingDismiss();

        }
    };

    /**
     * Returns the type chosen by the most recent init; before the first init it is TYPE_REGIST.
     */
    public int getType(){
        return mType;
    }

}
