/*
 * Receives WeChat's callbacks when WeChat returns to the app after a login or share request, and
 * passes each intent to the shared IWXAPI held by CCWechatLoginAuthorization, which calls back
 * onReq or onResp here. A successful login response that carries a code goes on to the token
 * exchange in CCWechatLoginAuthorization. Every other outcome only dismisses the loading dialog.
 * The activity finishes itself after every request and response, so it never stays on screen.
 */
package com.eldalin.molestory.lj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valnetec.sdk.ui.widget.CCDialogUtil;
import com.valnetec.sdk.util.CCUtil;
import com.valnetec.sdk.util.CCWechatLoginAuthorization;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before handleIntent because api is a static that only createWxapi assigns;
		// if WeChat started a fresh process, api would otherwise still be null here.
		CCWechatLoginAuthorization.createWxapi(this);
		CCWechatLoginAuthorization.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() matching the latest delivery when this existing instance is reused.
		setIntent(intent);
		CCWechatLoginAuthorization.api.handleIntent(intent, this);
	}

	//微信发送请求到当前应用时的回调
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	//发起登录请求后，微信处理完毕会回调到当前类
	@Override
	public void onResp(BaseResp resp) {
		String result = "0";
		// The dialog is shown for every response type. Each branch below dismisses it, except a
		// successful login with a code, where the work started by getCode takes over.
		CCDialogUtil.loading(CCUtil.getResString(this, "cc_loading_1"));// 加载中
		String str = "0";
		int errCode = resp.errCode;

		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:// 登录
			Log.i(TAG, "login callback with code = "
					+ resp.errCode + "  result = "
					+ result + "  str:" + str);
			switch (errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				CCDialogUtil.loadingDismiss();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				CCDialogUtil.loadingDismiss();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp.
				String code = ((SendAuth.Resp)resp).code;
				Log.i(TAG,"code:"+code);
				if (code!=null) {
					// getCode only starts a thread and returns, so finish() below runs before the
					// token exchange completes.
					CCWechatLoginAuthorization.getCode(code);// 微信登陆第二步
				} else {
					CCDialogUtil.loadingDismiss();
				}
				break;
			default:
				CCDialogUtil.loadingDismiss();
				break;
			}
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:// 分享
			// The share outcome is only turned into a label for the log line below; nothing else
			// receives it.
			switch (errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				str = "denied";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				str = "cancel";
				break;
			case BaseResp.ErrCode.ERR_OK:
				str = "success";
				break;
			default:
				str = "error";
				break;
			}
			Log.i(TAG, "share callback with code = "
					+ resp.errCode + "  result = "
					+ result + "  str:" + str);
			CCDialogUtil.loadingDismiss();
			break;
		default:
			CCDialogUtil.loadingDismiss();
			break;
		}
		finish();
	}

}
