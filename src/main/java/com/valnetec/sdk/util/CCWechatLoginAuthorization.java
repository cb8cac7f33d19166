/*
 * Drives the WeChat OAuth login. Constructing an instance stores the activity and view type in
 * statics, makes sure the shared IWXAPI exists, and sends a SendAuth request. WXEntryActivity
 * later passes the returned code to getCode. getCode exchanges the code on a new thread for an
 * access token and unionid, stores both in statics, and calls iLogin. iLogin fetches the profile
 * and routes to one of two third-party login calls according to view_types. All state is static,
 * so a second login overwrites the activity, view type and tokens of the first.
 */
package com.valnetec.sdk.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.page.CCPageRegistCaptcha;
import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class CCWechatLoginAuthorization{
	public static String TAG = CCWechatLoginAuthorization.class.getSimpleName();
	/**
	 * Created once and then reused. WXEntryActivity reads this field directly, so createWxapi must
	 * have run in the current process before handleIntent.
	 */
	public static IWXAPI api;
	public static final String APP_SECRET = CCSystem.app_secret_wx;
	public static final String APP_ID = CCSystem.app_id_wx;
	private static Activity activity;
	private static String newData = "";
	private static Boolean isAndroid = false;
	public static String ACCESS_TOKEN = null;
	public static String UNIONID = null;
	public static String view_types;
	
	public static void getCode(String code){
		Log.i(TAG, "code:"+code);
		getAccess_token(code);
	}
	
	/**
	 * The instance is used only for this side effect. view_type must be non-null, because iLogin
	 * later calls view_types.equals on it.
	 */
	public CCWechatLoginAuthorization(Activity activity,String view_type){
		CCWechatLoginAuthorization.activity = activity;
		view_types=view_type;
		WechatLogin();

		
	}
	public static void iLogin(){
		Log.i(TAG, "unionid:"+UNIONID);
		// Both values are set by getAccess_token just before this call. iLogin runs on that
		// background thread, so the profile fetch below also runs off the main thread.
		if (!TextUtils.isEmpty(UNIONID) && !TextUtils.isEmpty(ACCESS_TOKEN)) {
			Map<String, String> map = CCGetUserInfoFromWechat.GetUserFromWechat(UNIONID,ACCESS_TOKEN);
			Log.i(TAG, "用户信息："+map.size()+"  "+map.toString());
			String username = map.get("nick");
			String sex = map.get("gender");
			String headimgurl = map.get("headimgurl");
			// "getauth" sends the login through CCGetAuthUtils with the stored activity. Any other
			// value sends it to CCPageRegistCaptcha with the game activity.
			if (view_types.equals("getauth")) {
				CCGetAuthUtils.loginThree(activity, UNIONID, username, CCSystem.getInstance().getAppId(), "1", new CCGetAuthUtils.ILoginThree() {
					
					@Override
					public void onComplete(int code, String desc) {
						
						
					}
				});
				
			}else{
				CCPageRegistCaptcha.loginThree(CCSystem.getInstance().getGameActivity(), UNIONID, username, CCSystem.getInstance().getAppId(), "1");

			}
			
			
		}
	}
	
	
	public static void createWxapi(Activity act){
		Log.i(TAG, "WechatID:"+APP_ID);
		
		// After the constructor has stored an activity, that activity is used as the context;
		// otherwise the argument is used. In both cases api is built only while it is null, so
		// later calls with another activity keep the first instance.
		if(activity != null){
			if(APP_ID != null  && api == null){
				api = WXAPIFactory.createWXAPI(activity, APP_ID,true);
				api.registerApp(APP_ID);
			}
		}else{
			if(APP_ID != null  && api == null){
				api = WXAPIFactory.createWXAPI(act, APP_ID,true);
				api.registerApp(APP_ID);
			}
		}
			
	}
	
	private void WechatLogin(){
		createWxapi(activity);//注册APPid
		CCDialogUtil.loading(CCUtil.getResString(activity, "cc_loading_1"));
		//调用微信登陆sdk：
		if(api != null && api.isWXAppInstalled()){
			SendAuth.Req req= new SendAuth.Req();
			req.scope= "snsapi_userinfo";
			req.state= "wechat_sdk_demo";
			api.sendReq(req);
			Log.i(TAG, "api: " + api.toString());
			
		}else {
			CCDialogUtil.loadingDismiss();
			Toast.makeText(activity, "请先安装微信客户端再尝试登录", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	public static void getAccess_token(final String code){
		new Thread(new Runnable() {
			@Override
			public void run() {
		    	// The CC_WX_API_URL setting is concatenated directly, so it must end with a slash
		    	// for the path to join correctly.
		    	String path = CCSystem.getSetting(CCSystem.getInstance().getGameActivity(), "CC_WX_API_URL")+"sns/oauth2/access_token?appid="+APP_ID+"&secret="+APP_SECRET+"&code="+code+"&grant_type=authorization_code";
		    	try {
					String res = CCHttpsUtil.HttpsGet(path,"");
					JSONObject json = new JSONObject(res);
					// getString throws if a key is missing, for example a response without
					// unionid. That jumps to the catch block, which dismisses the loading dialog
					// and skips iLogin.
					String openid = json.getString("openid").trim();
					String unionid = json.getString("unionid").trim();
					String access_token = json.getString("access_token").trim();			
	    			
					Log.i(TAG, "openid :"+openid+"unionid:"+unionid);
					
					// Both are stored before iLogin, which reads them from the statics.
					ACCESS_TOKEN = access_token;
					UNIONID = unionid;
					iLogin();
					
				} catch (Exception e) {
					e.printStackTrace();
					CCDialogUtil.loadingDismiss();
				}
				
			}
		}).start();
		
	}
	
	
	
}
