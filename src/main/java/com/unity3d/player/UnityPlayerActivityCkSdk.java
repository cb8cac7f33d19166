/*
 * Hosts the Unity player in an activity that connects it to the CKUnionSDK. On first launch
 * onCreate shows an agreement screen whose links load bundled text assets through GetText.
 * Agreeing stores a SharedPreferences flag and then joins the returning-player path: show the
 * Unity view, request storage permissions and, once they are granted, call PlatformInit.
 * PlatformInit registers one listener that forwards each SDK result to the Unity-supplied
 * ToUnityCallback and logs it, then starts SDK initialization. The static activity field, set at
 * the start of onCreate, is shared by the static helpers and callbacks.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ck.sdk.CKEntity;
import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.CKUnionSDKListener;
import com.ck.sdk.Interface.CKUnionSDK;
import com.ck.sdk.betaview.CKMyToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//在这里集成Unity与Cksdk接口

public class UnityPlayerActivityCkSdk extends UnityPlayerActivity {

    /**
     * Log tag used by the SDK callbacks in PlatformInit.
     */
    public static String TAG = "CkSDK";
    /**
     * Stays null until Unity calls SetUnityCallback, so SDK results that arrive before then are
     * only logged here and never reach Unity.
     */
    private static CKUnionSDKListener ToUnityCallback; //Unity回调接口

    /**
     * Holds the most recent instance. GetText, DataBreakpoint and the SDK callbacks read it
     * statically, so they rely on onCreate having run first.
     */
    static Activity activity;

    /**
     * Reads the whole asset and decodes it as UTF-8. The buffer size comes from available(), and
     * readFully blocks until that many bytes arrive or throws EOFException if the stream ends
     * early. An IOException from opening or reading goes to the caller; the agreement screen
     * catches it, prints the trace and leaves the text view as it was.
     */
    public static String GetText(String fileName) throws IOException {
         InputStream inputStream = activity.getAssets().open(fileName);
         int length = inputStream.available();//获取文本字节数
        byte[] buffer = new byte[length]; //创建byte数组，用于接收文本
         new DataInputStream(inputStream).readFully(buffer);//把文本读取到buffer中
         String str = new String(buffer, "UTF-8");//设置编码，防止乱码
         inputStream.close();//关闭输入流

        return str;
    }

    public void GetPermissions(){
        // Asks for both storage permissions. Only result code 0 moves on to PlatformInit, so any
        // other code leaves the SDK uninitialized. onRequestPermissionsResult below hands matching
        // results back to CKPermissionUtils.
        CKPermissionUtils.requestPermissions(UnityPlayerActivityCkSdk.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new CKPermissionUtils.CKPermissionCallbackListener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        if (code == 0) { //权限已获取
                            PlatformInit();
                        }
                    }
                });
    }

    //Unity入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stored first so that the static helpers see this instance for the rest of setup.
        activity=this;
        super.onCreate(savedInstanceState);
        // Whether the agreement screen is shown depends on whether the "oldPlayer" key is present,
        // not on its value.
        SharedPreferences sharedPreferences = this.getSharedPreferences("SP", Context.MODE_PRIVATE); //获取SharedPreferences对象
        SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
        //首次进游戏弹出用户协议和隐私政策
        if(!sharedPreferences.contains("oldPlayer")){
            // The agreement layout stands in for the Unity view until the player agrees. The
            // summary window starts visible and the full-text window hidden.
            setContentView(R.layout.activity_test);
            TextView  tv= findViewById(R.id.textContext);
            View  msgWindow=this.findViewById(R.id.msgWindow);
            View  textWindow=this.findViewById(R.id.textWindow);
            Button btn=this.findViewById(R.id.returnBtn);
            TextView bigTextContext=findViewById(R.id.bigTextContext);
            textWindow.setVisibility(View.INVISIBLE);
            msgWindow.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the scroll position so the next document opens at its top, then swaps
                    // back to the summary window.
                    ScrollView  sv=findViewById(R.id.Scroll);
                    sv.setScrollY(0);
                    textWindow.setVisibility(View.INVISIBLE);
                    msgWindow.setVisibility(View.VISIBLE);
                }
            });

            // The hrefs "1" and "2" are not real URLs. They only tag which link was tapped, and
            // the click handler below matches them to choose User.txt or Private.txt.
            CharSequence text = Html.fromHtml("       亲爱的玩家，欢迎体验我们的游戏。我们非常重视您的个人信息和隐私保护，在您进入游戏世界之前，请你务必谨慎阅读<a href=\"1\"><b>" +
                    "《用户协议》" +
                    "</b></a>、<a href=\"2\"><b>" +
                    "《隐私政策》" +
                    "</b></a>，并充分理解协议条款内容，我们将严格按照您同意的各项条款使用您的个人信息，以便为你提供更好的服务<p></p>" +
                    " 为了向您提供优质服务，我们会申请以下权限:<br></br>"+"存储权限:用以保存用户数据<br></br>设备权限:用以识别设备信息，保证账号安全\n");

            // A mutable copy is needed so the spans can be swapped.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);

            URLSpan[] urlSpans = stringBuilder.getSpans(0, text.length(), URLSpan.class);
            // Each URLSpan is replaced by a ClickableSpan over the same start, end and flags.
            // Removing the URLSpan means a tap loads the bundled text inside the app instead of
            // opening the href as a URL.
            for (URLSpan span : urlSpans) {
                int start = stringBuilder.getSpanStart(span);
                int end = stringBuilder.getSpanEnd(span);
                int flags = stringBuilder.getSpanFlags(span);
                String link = span.getURL();

                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The full-text window is shown before loading. A link value other than
                        // "1" or "2" would show it with whatever text it already held.
                        textWindow.setVisibility(View.VISIBLE);
                        msgWindow.setVisibility(View.INVISIBLE);
                    if(link.equals("1")){
                        try {
                            bigTextContext.setText(GetText("User.txt"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(link.equals("2")){
                        try {
                            bigTextContext.setText(GetText("Private.txt"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    }
                }, start, end, flags);
                stringBuilder.removeSpan(span);
            }
            tv.setLinksClickable(true);
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links do not respond.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(stringBuilder);

            Button agree=this.findViewById(R.id.agree);
            Button reject=this.findViewById(R.id.reject);
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining ends the process without writing the flag, so the agreement
                    // appears again on the next launch.
                    System.exit(0);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("oldPlayer", true); //存入值
                    // commit writes synchronously, so the flag is saved before the Unity view and
                    // the permission request start. From here the flow matches the
                    // returning-player branch.
                    editor.commit();     //提交
                    setContentView(mUnityPlayer);
                    GetPermissions();
                }
            });


        }
        else    {
            // A returning player goes straight to the Unity view and the permission request.
            setContentView(mUnityPlayer);
            GetPermissions();
        }
    }

    @Override
    protected void onRestart() {
        // Notifies the SDK, then lets CKPermissionUtils react to the return, and only then runs
        // the base class.
        CKUnionSDKInterface.getInstance().onRestart();
        CKPermissionUtils.onPermissionRestart(this);
        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CKPermissionUtils' own request code (1001) goes to it. This is unrelated to the 1001
        // age code in the callbacks below.
        if (requestCode == CKPermissionUtils.REQUEST_CODE) { //权限请求码
            CKPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, UnityPlayerActivityCkSdk.this);
        }
    }

    //数据打点
    public static void DataBreakpoint(String EventType, String Extension) {
        // Packs the event type and extension string into a Bundle under fixed keys and sends it
        // with the shared activity. It is static, so it depends on onCreate having set activity.
        Bundle params = new Bundle();
        params.putString("EventType", EventType);
        params.putString("Extension", Extension);
        CKUnionSDK.getInstance().CKUnionSDKGameDataBreakpoint(activity, params);
    }


    @Override
    public void onPause() {
        // This override and the ones below it notify the SDK first and then call the base class.
        CKUnionSDKInterface.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        CKUnionSDKInterface.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        CKUnionSDKInterface.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        CKUnionSDKInterface.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        CKUnionSDKInterface.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        CKUnionSDKInterface.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        CKUnionSDKInterface.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CKUnionSDKInterface.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        CKUnionSDKInterface.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CKUnionSDKInterface.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 接收Unity回调
     */
    public static void SetUnityCallback(CKUnionSDKListener callback) {
        // Replaces any earlier callback. Passing null stops forwarding, while the logging in
        // PlatformInit continues.
        ToUnityCallback = callback;
    }


    //初始化
    private static void PlatformInit() {
        // The listener is registered before CKUnionSDKInit is called at the end, so it is already
        // in place when init reports back. Each callback forwards its arguments to ToUnityCallback
        // first and then logs by code. Codes not listed in a switch are forwarded only.
        CKUnionSDK.getInstance().CKUnionSDKListener(new CKUnionSDKListener() {

            @Override
            public void CKUnionSDKInitCallBack(int code, String msg) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKInitCallBack(code, msg);
                }

                // Code 1 only adds a log line with the channel id.
                if (code == 1) {
                    Log.i(UnityPlayerActivityCkSdk.TAG, "quick:" + CKUnionSDKInterface.getInstance().getQuickChannelId());
                }
            }

            @Override
            public void CKUnionSDKLoginCallBack(int code, String msg, CKEntity entity) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKLoginCallBack(code, msg, entity);
                }
                switch (code) {
                    case 4: //登陆成功
                        // This case reads fields of entity, so it expects a non-null entity for
                        // this code. The other login codes only log msg.
                        Log.e(TAG, "登陆成功 :" + msg
                                + " userID=" + entity.getUser_id()
                                + " gameid=" + entity.getGameid()
                                + " Channelid=" + entity.getChannelid()
                        );

                        // Shows the SDK's message as a toast on the shared activity.
                        CKMyToast.showMessage(activity, msg);

                        entity.getUser_id(); //用户id
                        entity.getAccount_token(); //token
                        entity.getGameid(); //游戏id
                        entity.getChannelid(); //渠道id
                        break;

                    case 5: //登陆失败
                        Log.e(TAG, "登陆失败:" + msg);
                        break;

                    case 6: //登陆取消
                        Log.e(TAG, "登陆取消:" + msg);
                        break;

                    case 7: //登陆超时
                        Log.e(TAG, "登陆超时:" + msg);
                        break;
                }
            }

            @Override
            public void CKUnionSDKPayCallBack(int code, String msg) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKPayCallBack(code, msg);
                }
                switch (code) {
                    case 11:   //支付成功
                        Log.e(TAG, "支付成功:" + msg);
                        break;

                    case 12:   //支付失败
                        Log.e(TAG, "支付失败:" + msg);
                        break;
                    case 13:  //支付取消
                        Log.e(TAG, "支付取消:" + msg);
                        break;
                }

            }

            @Override
            public void CKUnionSDKLogoutCallBack(int code, String msg) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKLogoutCallBack(code, msg);
                }
                switch (code) {
                    case 9:  //退出成功
                        Log.e(TAG, "退出账户成功:" + msg);
                        break;

                    case 10:   //退出失败
                        Log.e(TAG, "退出账户失败:" + msg);
                        break;
                }
            }

            @Override
            public void CKUnionSDKExitgameCallBack(int code, String msg) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKExitgameCallBack(code, msg);
                }
                switch (code) {
                    case 14: //退出游戏成功
                        Log.e(TAG, "退出游戏成功:" + msg);
                        // Unity has already received this result through the forward call above.
                        // finish followed by System.exit(0) then ends the process, so nothing
                        // after this point runs.
                        activity.finish();  //关游戏
                        System.exit(0);
                        break;
                    case 15: //退出游戏失败
                        Log.e(TAG, "退出游戏失败:" + msg);
                        break;
                }
            }

            @Override
            public void CKUnionSDKAgelgameCallBack(int code, String msg) {
                if (ToUnityCallback != null) {
                    //传输到Unity回调
                    ToUnityCallback.CKUnionSDKAgelgameCallBack(code, msg);
                }

                // Age results are only logged here. 1002 and 1003 append msg, while 1001 does not.
                switch (code) {
                    case 1001:
                        Log.e(TAG, "防沉迷：已成年");
                        break;
                    case 1002:
                        Log.e(TAG, "防沉迷：未成年" + msg);
                        break;
                    case 1003:
                        Log.e(TAG, "防沉迷：状态未知" + msg);
                        break;
                }
            }
        });

        // Init uses the shared activity. Because PlatformInit is reached only through the
        // permission flow started in onCreate, activity has already been assigned when this runs.
        CKUnionSDK.getInstance().CKUnionSDKInit(activity);
    }

}
