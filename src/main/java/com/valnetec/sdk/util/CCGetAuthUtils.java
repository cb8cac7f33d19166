/*
 * Runs a one-tap phone-number login through GenAuthnHelper. CCGetAuth themes the helper's
 * authorization page and requests phone info. On success it rebuilds the theme as a windowed
 * dialog and starts loginAuth. Both requests report to one shared GenTokenListener, which tells
 * them apart by request code. A token from the second request goes to LoginOneClick, which
 * exchanges it through CCLoginModel.PhoneLogin, reshapes the reply and hands it to onLoginSuccess
 * to store the user, send analytics and call back the game. Static fields (helper, listener,
 * builder, operatorType, checked) carry state between these callbacks and the page's click
 * handlers, and failures fall back to the captcha registration page; loginThree is a separate
 * static entry for third-party account login.
 */
package com.valnetec.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.cmic.gen.sdk.view.GenCheckBoxListener;
import com.cmic.gen.sdk.view.GenCheckedChangeListener;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.valnetec.sdk.api.CCAnalyse;
import com.valnetec.sdk.channel.CCChannel;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.entity.CCUser;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCDialogOneUtils;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.ui.widget.CCQQActivity;
import com.valnetec.sdkmodel.CCLoginModel;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;
import com.valnetec.sdkmodel.util.CCCacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 获取授权
 */
public class CCGetAuthUtils {

    /**
     * Loading dialog shown over the authorization page when its login button is pressed. Every
     * path that dismisses it also sets it back to null, which is why each dismissal first checks
     * for null and isShowing.
     */
    Dialog alertDialog;

    /**
     * The two request codes passed to loginAuth and getPhoneInfo. The shared listener branches on
     * them, so they must stay distinct.
     */
    private final static int CMCC_SDK_REQUEST_MOBILE_AUTH_CODE = 2222;
    private final static int CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE = 1111;

    /**
     * One listener instance serves both getPhoneInfo and loginAuth. It is stored statically so the
     * phone-info branch can pass the same listener on to loginAuth.
     */
    public static GenTokenListener mListener;
    public static GenAuthnHelper mGenAuthnHelper;

    /**
     * Kept as a field because the phone-info callback adds window-mode settings to this same
     * builder and rebuilds it. Views on the page are also found through build().getContentView().
     */
    public static GenAuthThemeConfig.Builder themeConfigBuilder;

    private static CCGetAuthUtils mInstance = null;

    //运营商类型
    public static String operatorType;
    /**
     * Mirrors the privacy checkbox on the authorization page. It becomes true only through the
     * checked-change listener, and each login route resets it to false. The two third-party
     * buttons refuse to proceed while it is false.
     */
    private static boolean checked;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static CCGetAuthUtils getInstance() {
        if (mInstance == null) {
            mInstance = new CCGetAuthUtils();
        }
        return mInstance;
    }

    /**
     * Uses the shorter side of the display, so the result does not change with orientation. For
     * example, a 1080x2340 display at density 2.75 gives 1080 px, or 392 dp because 1080/2.75 =
     * 392.7 is truncated.
     */
    public static int getScreenWidth(Context context, boolean isDp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        int w = p.x > p.y ? p.y : p.x;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return isDp ? (int) (w / dm.density) : w;
    }

    /**
     * IMAGE_PATH names a local image file. Its name decides which header view on the page gets
     * filled, and it is forwarded to the captcha page whenever the flow falls back there.
     */
    public void CCGetAuth(String IMAGE_PATH) {

        Activity activity = CCSystem.getInstance().getGameActivity();
        CCLog.i("CCGetAuth:" + CCSystem.app_id_phone);


        // This loading indicator stays up until the phone-info result arrives, and the listener
        // dismisses it there.
        CCDialogOneUtils.loading(CCUtil.getResString(activity, "cc_loading_1"));
        mGenAuthnHelper = GenAuthnHelper.getInstance(activity.getApplicationContext());
        // The page-in listener only logs, and only for the 200087 code.
        mGenAuthnHelper.setPageInListener(new GenLoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String code, JSONObject result) {
                if (code.equals("200087")) {
                    Log.d("initSDK", "page in---------------");
                }
            }
        });


        // Layouts are resolved by name at runtime, so renaming the layout resources breaks these
        // lookups. getIdentifier returns 0 when a name is not found.
        int layoutId = activity.getResources().getIdentifier("empty_layout", "layout", activity.getPackageName());
        int clayoutId = activity.getResources().getIdentifier("title_layout", "layout", activity.getPackageName());

        themeConfigBuilder = new GenAuthThemeConfig.Builder();
        themeConfigBuilder.setStatusBar(Color.rgb(48, 126, 244), false);

        // The inflated empty_layout becomes the page's custom content. The header image,
        // third-party buttons and prompt text are later looked up inside it.
        themeConfigBuilder.setAuthContentView(LayoutInflater.from(activity).inflate(layoutId, null));

        // The clause page uses title_layout, and btn_back is the id of its back control.
        themeConfigBuilder.setClauseLayoutResID(clayoutId, "btn_back");
        themeConfigBuilder.setNavColor(Color.parseColor("#307ef4"));

        themeConfigBuilder.setNumberSize(17, false);
        themeConfigBuilder.setNumberColor(Color.parseColor("#1A1A1A"));

        themeConfigBuilder.setNumberOffsetX(90);

        themeConfigBuilder.setLogBtnTextColor(0xFFFFFFFF);
        themeConfigBuilder.setLogBtnImgPath("umcsdk_login_btn_bg");

        themeConfigBuilder.setLogBtnText("注册/登录", 0xFFFFFFFF, 14, false);
        int margin_19 = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("cc_margin_19", "dimen", activity.getPackageName()));
        // The button is sized from the short screen side in dp minus 120. Taking 392 dp from the
        // example above gives a button 272 dp wide and 40 high.
        themeConfigBuilder.setLogBtn(getScreenWidth(activity, true) - 120, 40);
        // The cc_margin_19 dimension arrives in pixels and is converted back to dp. For example,
        // 52 px at density 2.75 becomes 19.
        themeConfigBuilder.setLogBtnMargin(px2dip(activity, margin_19), px2dip(activity, margin_19));
        themeConfigBuilder.setCheckTipText("");
        // Backing out of the page closes the current CCActivity, if any, and reports -1 with no
        // user to the game.
        themeConfigBuilder.setGenBackPressedListener(new GenBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (CCActivity.getCurrent() != null) {
                    CCActivity.getCurrent().finish();
                }
                CCResult.sdkCallBack("-1", null);

            }
        });

        themeConfigBuilder.setLogBtnClickListener(new GenLoginClickListener() {
            @Override
            public void onLoginClickStart(Context context, JSONObject jsonObject) {
                // The loading dialog cannot be cancelled by touch or the default cancel behaviour.
                // Only the key listener below, a failed auth result or the PhoneLogin reply
                // removes it.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Any key release dismisses the dialog and clears the field. Returning
                        // true only for the back key consumes back presses, while other keys
                        // continue to normal handling.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            alertDialog = null;
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }

                });
                alertDialog.show();
                // The loading_alert layout is resolved by name from the clicked page's context and
                // set as the content once the dialog is showing.
                alertDialog.setContentView(LayoutInflater.from(context).inflate(context.getResources().getIdentifier("loading_alert", "layout", context.getPackageName()), null));
            }

            @Override
            public void onLoginClickComplete(Context context, JSONObject jsonObject) {
            }
        });
        // Called when the login button is pressed while the privacy box is unchecked. The toast
        // includes operatorType, which the phone-info result filled in.
        themeConfigBuilder.setGenCheckBoxListener(new GenCheckBoxListener() {
            @Override
            public void onLoginClick(Context context, JSONObject result) {
                Toast.makeText(context, "请阅读并同意中国" + operatorType + "服务条款,用户协议,隐私政策", Toast.LENGTH_LONG).show();
            }
        });

        //    监听隐私登录条款
        themeConfigBuilder.setGenCheckedChangeListener(
                new GenCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        Log.d("是否勾选协议", isChecked + "");
                        // This is the only place checked is set to true.
                        checked = isChecked;
                    }
                });

        themeConfigBuilder.setCheckedImgPath("cc_img_checkbox_on");
        themeConfigBuilder.setUncheckedImgPath("cc_img_checkbox_off");
        // Checkbox images are referenced by drawable name and drawn at 12 by 12.
        themeConfigBuilder.setCheckBoxImgPath("cc_img_checkbox_on", "cc_img_checkbox_off", 12, 12);
        //勾选框是否默认勾选
        themeConfigBuilder.setPrivacyState(false);

        // The agreement and privacy links carry the app id and channel id as query parameters. The
        // trailing clause arguments are left null.
        themeConfigBuilder.setPrivacyAlignment("我已详细阅读并同意$$运营商条款$$用户协议隐私政策并使用本机号码校验", "用户协议", "http://sdk-ucenter.example/agreement_u?aid=" + CCSystem.getInstance().getAppId() + "&cid=" + CCSystem.getInstance().getChannelId() + "&pl=2&source=sdk", "隐私政策", "http://sdk-ucenter.example/privacy?aid=" + CCSystem.getInstance().getAppId() + "&cid=" + CCSystem.getInstance().getChannelId() + "&pl=2&source=sdk", null, null, null, null);
        //隐私条款协议文字大小颜色缩放
        themeConfigBuilder.setPrivacyText(8, 0xff666666, Color.parseColor("#0D6DDC"), false, true);
        //隐私相关条款的左右边距
        themeConfigBuilder.setPrivacyMargin(20, 20);
        //隐私相关条款距离底部y 偏移量
        themeConfigBuilder.setPrivacyOffsetY(185);
        // The remaining settings only configure the page's appearance and behaviour and take no
        // part in the login logic.
        themeConfigBuilder.setCheckBoxLocation(0);

        themeConfigBuilder.setAppLanguageType(0);
        themeConfigBuilder.setBackButton(true);
        themeConfigBuilder.setWebDomStorage(true);
        themeConfigBuilder.setPrivacyBookSymbol(true);


        // The first build is applied before getPhoneInfo. It holds the full-page theme, which is
        // replaced once phone info succeeds.
        mGenAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
        mListener = new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int requestCode, JSONObject jsonObject) {
                // Phone-info result. Only resultCode 103000 opens the authorization page, and any
                // other code or a null result goes straight to the captcha registration page.
                if (requestCode == CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE) {
                    CCDialogOneUtils.loadingDismiss();
                    if (jsonObject != null) {
                        Log.d("COCOSDK", "mAccessToken---------------:" + requestCode + "...." + jsonObject.toString());
                        if (jsonObject.optString("resultCode").equals("103000")) {
                            // Stored statically because the toasts and the prompt text built later
                            // read it.
                            operatorType = jsonObject.optString("operatorType");
                            //取授权页
                            int window_height = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("cc_window_height", "dimen", activity.getPackageName()));
                            // These dimension resources are in pixels and are converted with
                            // px2dip before being passed to the window size and vertical offsets.
                            int window_width = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("cc_window_width", "dimen", activity.getPackageName()));

                            int margin_135_5 = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("cc_margin_135_5", "dimen", activity.getPackageName()));
                            int margin_93_5 = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("cc_margin_93_5", "dimen", activity.getPackageName()));
                            // Window mode, offsets and the loginDialog style are added to the same
                            // builder. The config is then rebuilt so loginAuth opens the page as a
                            // dialog with them.
                            themeConfigBuilder.setAuthPageWindowMode(px2dip(activity, window_width), px2dip(activity, window_height)).setNumFieldOffsetY(px2dip(activity, margin_93_5)).setLogBtnOffsetY(px2dip(activity, margin_135_5)).setThemeId(activity.getResources().getIdentifier("loginDialog", "style", activity.getPackageName()));
                            mGenAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
                            // Reuses mListener, so the token result returns to the MOBILE_AUTH
                            // branch of this same method.
                            mGenAuthnHelper.loginAuth(CCSystem.app_id_phone, CCSystem.app_key_phone, mListener, CMCC_SDK_REQUEST_MOBILE_AUTH_CODE);
                            // The header image, third-party buttons and prompt are looked up in
                            // the content view inflated from empty_layout.
                            ImageView weixinView = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("weixin_login", "id", activity.getPackageName()));
                            ImageView qqView = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("qq_login", "id", activity.getPackageName()));
                            TextView ePromptView = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("e_Prompt_2", "id", activity.getPackageName()));

                            ImageView title_image_pj = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("title_image_pj", "id", activity.getPackageName()));
                            GifImageView title_image = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("title_image", "id", activity.getPackageName()));

                            // ImageUtils.lastName of the file picks the header. "true" shows the
                            // static bitmap view, "gif" shows the GifImageView, and anything else
                            // shows the static view without setting its background.
                            if (ImageUtils.lastName(new File(IMAGE_PATH)).equals("true")) {
                                title_image.setVisibility(View.GONE);
                                title_image_pj.setVisibility(View.VISIBLE);
                                Bitmap bitmap = ImageUtils.getLocalBitmap(IMAGE_PATH);
                                title_image_pj.setBackground(new BitmapDrawable(bitmap));
                            } else if (ImageUtils.lastName(new File(IMAGE_PATH)).equals("gif")) {
                                title_image_pj.setVisibility(View.GONE);
                                title_image.setVisibility(View.VISIBLE);
                                try {
                                    CCLog.i("CCSystem.IMAGE_PATH:" + IMAGE_PATH);
                                    // GifDrawable reads the file directly from the path. An
                                    // exception leaves the gif view visible with no background.
                                    GifDrawable gifDrawable = new GifDrawable(IMAGE_PATH);
                                    title_image.setBackground(gifDrawable);
                                } catch (Exception e) {
                                }
                            } else {
                                title_image_pj.setVisibility(View.VISIBLE);
                                title_image.setVisibility(View.GONE);
                            }


                            // The third-party buttons stay visible only when the matching CCSystem
                            // flags are set.
                            if (!CCSystem.qq_params_type) {
                                qqView.setVisibility(View.GONE);
                            }
                            if (!CCSystem.wx_params_type) {
                                weixinView.setVisibility(View.GONE);
                            }

                            ePromptView.setText(operatorType + "运营商提供服务");


                            // Tapping ll_layout closes the authorization page, resets checked and
                            // opens the captcha registration page with the same image path.
                            LinearLayout ll_layout = themeConfigBuilder.build().getContentView().findViewById(activity.getResources().getIdentifier("ll_layout", "id", activity.getPackageName()));
                            ll_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mGenAuthnHelper.quitAuthActivity();
                                    checked = false;
                                    Bundle args = new Bundle();
                                    args.putString("IMAGE_PATH", IMAGE_PATH);
                                    CCActivity.to("cc_page_regist_captcha", args);
                                }
                            });

                            weixinView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CCLog.i("chack:" + checked);
                                    // The privacy box must have been checked; otherwise a toast is
                                    // shown and nothing starts. Checked is cleared before the
                                    // login starts.
                                    if (!checked) {
                                        Toast.makeText(activity, "请阅读并同意中国" + operatorType + "服务条款,用户协议,隐私政策", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    checked = false;
                                    new CCWechatLoginAuthorization(activity, "getauth");

                                }
                            });
                            qqView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CCLog.i("chack:" + checked);
                                    // Same gate as the other button. CCQQActivity is started from
                                    // the game activity, not from the authorization page context.
                                    if (!checked) {
                                        Toast.makeText(activity, "请阅读并同意中国" + operatorType + "服务条款,用户协议,隐私政策", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    checked = false;
                                    Intent intent = new Intent(CCSystem.getInstance().getGameActivity(), CCQQActivity.class);
                                    CCSystem.getInstance().getGameActivity().startActivity(intent);

                                }
                            });

                        } else {
                            Bundle args = new Bundle();
                            args.putString("IMAGE_PATH", IMAGE_PATH);
                            CCActivity.to("cc_page_regist_captcha", args);
                        }
                    } else {
                        Bundle args = new Bundle();
                        args.putString("IMAGE_PATH", IMAGE_PATH);
                        CCActivity.to("cc_page_regist_captcha", args);
                    }
                } else if (requestCode == CMCC_SDK_REQUEST_MOBILE_AUTH_CODE) {
                    if (jsonObject != null) {
                        Log.d("COCOSDK", "mAccessToken---------------:" + requestCode + "...." + jsonObject.optString("resultCode"));
                        if (jsonObject.optString("resultCode").equals("103000")) {
                            Log.d("COCOSDK", "mAccessToken---------------:" + requestCode + "...." + jsonObject.optString("resultCode"));
                            if (jsonObject.has("token")) {
                                checked = false;
                                String accessToken = jsonObject.optString("token");
                                LoginOneClick(activity, accessToken);
                                Log.d("COCOSDK", "mAccessToken---------------: received");
                            }
                        } else if (!jsonObject.optString("resultCode").equals("200020")) {

                            Toast.makeText(activity, "登录失败,请使用其他方式登录", Toast.LENGTH_LONG).show();
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }

                        }
                    } else {

                        // A null result is handled like a failed code.
                        Toast.makeText(activity, "登录失败,请使用其他方式登录", Toast.LENGTH_LONG).show();
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }

                    }

                }

            }


        };
        // Starts the whole chain. The listener must be assigned before this call because the
        // result is delivered to it.
        mGenAuthnHelper.getPhoneInfo(CCSystem.app_id_phone, CCSystem.app_key_phone, mListener, CMCC_SDK_REQUEST_GET_PHONE_INFO_CODE);


    }


    /**
     * Exchanges the one-tap token with the server through CCLoginModel.PhoneLogin, passing the app
     * id and channel id.
     */
    private void LoginOneClick(Context context, String token) {

        CCLoginModel.PhoneLogin(CCSystem.getInstance().getAppId(), CCSystem.getInstance().getChannelId(), token, new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String response) {
                CCLog.d("PhoneLogin:" + response);
                // Each server reply removes the loading dialog first, whether or not it reports an
                // error.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                // The cc_login_type flag is written before the error check, so it is stored even
                // for failed replies.
                CCCheckedUtils.putString(context, "cc_login_type", "ok");


                // On an error the auth page stays open. An OKLOGIN_F event records the server's
                // res value with the source GuestLogin.
                if (foundModelError(response, context)) {
                    String res = CCUtil.parseModelReturn(response).optString("res");
                    Map<String, Object> params = new HashMap<>();
                    params.put("from", "GuestLogin");
                    params.put("res", res);
                    CCAnalyse.onEvent("OKLOGIN_F", params, false);


                    return;
                }


                try {

                    // The authorization page is closed only once the reply has passed the error
                    // check.
                    mGenAuthnHelper.quitAuthActivity();

                    JSONObject responses = new JSONObject(response);

                    // The data field is read as a string and parsed again. This works both when
                    // the server sends it as a JSON object and as a JSON-encoded string.
                    JSONObject data = new JSONObject(responses.getString("data"));

                    // Tags the login type. It is read back in onLoginSuccess for the OKLOGIN_S
                    // analytics event.
                    data.put("login_ltp", "9");

                    JSONObject newResponse = new JSONObject();
                    // Rebuilds the response with error and res set to 0, so the parseModelReturn
                    // reads in onLoginSuccess and saveCacheUser see it as a success.
                    newResponse.put("error", 0);
                    // The data object already carries login_ltp when it is placed here.
                    newResponse.put("res", 0);
                    newResponse.put("data", data);
                    CCLog.d("PhoneLogin:" + newResponse.toString());

                    // A non-empty canceling_time sends the user to the frozen page with dtl, uid,
                    // is_bind_phone and the original unmodified response. A missing, null or empty
                    // value goes to onLoginSuccess.
                    if (!data.isNull("canceling_time")) {
                        if (!TextUtils.isEmpty(data.getString("canceling_time"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dtl", data.getString("dtl"));
                            bundle.putString("uid", data.getString("uid"));
                            bundle.putInt("is_bind_phone", data.getInt("is_bind_phone"));
                            bundle.putString("result", response);
                            CCActivity.to("cc_page_frozen", bundle);
                        } else {
                            onLoginSuccess(newResponse.toString(), context);
                        }
                    } else {
                        onLoginSuccess(newResponse.toString(), context);
                    }

                } catch (Exception e) {
                }


            }

        });

    }

    /* 是否出错了 */
    private boolean foundModelError(String response, Context context) {

        // A reply without an error field defaults to 2, so it counts as a failure, just like any
        // nonzero error.
        JSONObject json = CCUtil.parseModelReturn(response);
        if (json.optInt("error", 2) != 0) {
            Toast.makeText(context, "登录失败,请使用其他方式登录", Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * Order matters here. saveLoginedUser must run before getLoginedUser, because the user is read
     * back from what was just saved.
     */
    private void onLoginSuccess(String response, Context context) {
        JSONObject userData = CCUtil.parseModelReturn(response).optJSONObject("data");

        CCDialogOneUtils.loadingDismiss();


        CCSystem.getInstance().saveLoginedUser(response);

        CCUser user = CCSystem.getInstance().getLoginedUser();


        CCAnalyse.setUid(user.getUid());


        // login_ltp is the "9" that LoginOneClick placed into data.
        String login_ltp = userData.optString("login_ltp");
        Map<String, Object> params = new HashMap<>();
        params.put("from", "CocoLoginGetAuth");
        params.put("ltp", login_ltp);
        CCAnalyse.onEvent("OKLOGIN_S", params, false);


        saveCacheUser(response, context);
        // The display name prefers the username and falls back to the phone number. It is then
        // masked before the success dialog shows it.
        String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
        CCResult.sdkCallBack("0", user);

        CCDialogUtil.success(phoneMask(name));


    }

    /**
     * Replaces characters 3 to 6 with four asterisks. For example, 12345678901 becomes
     * 123****8901, while null or empty input returns an empty string.
     */
    public static String phoneMask(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            StringBuilder sb = new StringBuilder(userName);
            sb.replace(3, 7, "****");
            return sb.toString();
        }
        return "";
    }


    /* 保存最后一个登陆成功的用户数据 */
    private void saveCacheUser(String response, Context context) {

        try {
            // Only the data object is cached, and nothing is saved when it is missing. A parse
            // failure skips the save.
            JSONObject json = new JSONObject(response);
            JSONObject userData = json.optJSONObject("data");
            if (userData != null) {
               CCCacheManager.getInstance(context).saveCacheUserOne(userData);
            }
        } catch (JSONException e) {
        }

    }

    // 三方登陆接口
    public static void loginThree(final Context context, String unionid, String nickname, String appId, String type, final ILoginThree listener) {

        // Sends the third-party unionid, nickname, app id and type together with the current
        // channel to the server.
        CCLoginModel.LoginThirdAccount(unionid, nickname, appId, CCChannel.getChannel(), type, new CCISDKHttpCallBackHandler() {
            @Override
            public void onCallBack(String response) {

                JSONObject json = CCUtil.parseModelReturn(response);

                // As in foundModelError, a missing error field defaults to 2 and counts as
                // failure.
                int code = json.optInt("error", 2);
                CCLog.i("onCallBack:" + response);
                CCCheckedUtils.putString(context, "cc_login_type", "ok");

                if (code == 0) {
                    // The listener is notified before the user is saved or any page is chosen.
                    listener.onComplete(0, "");
                    try {
                        JSONObject reply = new JSONObject(response);
                        JSONObject replyData = reply.getJSONObject("data");
                        // Tags the saved data with loginThree_type 1 before the response is stored
                        // as the logged-in user.
                        replyData.put("loginThree_type", "1");
                        CCLog.d("loginThree:" + reply.toString());
                        CCSystem.getInstance().saveLoginedUser(reply.toString());
                        CCUser user = CCSystem.getInstance().getLoginedUser();
                        String uid = user.getUid();


                        // The analytics ltp is read from the original response, not from the
                        // tagged copy.
                        JSONObject userData = CCUtil.parseModelReturn(response).optJSONObject("data");


                        String ltp = userData.optString("ltp");
                        Map<String, Object> params = new HashMap<>();
                        params.put("from", "CocoLogin");
                        params.put("ltp", ltp);
                        CCAnalyse.onEvent("CMDUNL_S", params, false);
                        mGenAuthnHelper.quitAuthActivity();
                        // An is_bind_phone of 0 opens the bind page when CCSystem.bind_type is set
                        // and finishes the login otherwise. A value of 1 finishes the login, and
                        // any other or missing value opens the bind page with the uid.
                        if (userData.optString("is_bind_phone").equals("0")) {
                            if (CCSystem.bind_type) {
                                Bundle args = new Bundle();
                                args.putString("uid", uid);
                                CCActivity.to("cc_page_phone_bind", args);
                            } else {
                                String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
                                CCResult.sdkCallBack("0", user);
                                // Unlike onLoginSuccess, the name is shown here without phoneMask.
                                CCDialogUtil.success(name);

                            }

                        } else if (userData.optString("is_bind_phone").equals("1")) {
                            String name = TextUtils.isEmpty(user.getUn()) ? user.getPh() : user.getUn();
                            CCResult.sdkCallBack("0", user);
                            CCDialogUtil.success(name);
                        } else {

                            Bundle args = new Bundle();
                            args.putString("uid", uid);
                            CCActivity.to("cc_page_phone_bind", args);

                        }


                    } catch (Exception e) {
                        CCLog.e("loginThree:" + e);
                    }
                } else {
                    // A failed login records a CMDUNL_F event with the server's res value before
                    // the listener is called.
                    String res = CCUtil.parseModelReturn(response).optString("res");
                    Map<String, Object> params = new HashMap<>();
                    params.put("from", "CocoLogin");
                    params.put("res", res);
                    CCAnalyse.onEvent("CMDUNL_F", params, false);


                    listener.onComplete(0, "");
                }


            }
        });
    }


    /**
     * 三方登录回调
     */
    public interface ILoginThree {
        /**
         * The code and message passed back depend on the branch in loginThree that completes.
         */
        void onComplete(int code, String message);
    }

    /**
     * Rounds pixels to the nearest dp by adding 0.5 before truncating. For example, 52 px at
     * density 2.75 gives 18.9 + 0.5 = 19.4, which becomes 19.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
