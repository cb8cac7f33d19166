/*
 * Covers the screen with a non-cancelable progress dialog while the QQ SDK calls run.
 * onActivityResult forwards the login result to the same loginListener that mTencent.login was
 * given. Each listener either starts the next request or, on error, cancel, warning or missing
 * data, dismisses the dialog and finishes. Dismissing also sets alertDialog to null, so later
 * checks skip it. mTencent is static and replaced on each onCreate, and the nested listeners read
 * its token for the union-id and user-info requests.
 */
package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.util.CCGetAuthUtils;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCMyToast;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Runs the QQ login chain: login, then the union id lookup, then the user info lookup, then
 * loginThree with the union id and nickname. The activity closes when the chain ends.
 */
public class CCQQActivity extends Activity{
	ProgressDialog alertDialog;
	
	public static Tencent mTencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertDialog = ProgressDialog.show(this, "", "正在加载....", true);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		// Any key release dismisses the dialog. Returning true for the back key consumes it, so
		// back closes the dialog but not the activity, while other keys pass through.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_UP){
					dialog.dismiss();
					alertDialog = null;
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		alertDialog.show();
		// Creates the SDK client with the app's QQ app id and a file-provider authority string.
		mTencent= Tencent.createInstance(CCSystem.app_id_qq, getApplicationContext(),"com.tencent.sample.fileprovider");
		// Declares the permission consent to the SDK before login is called.
		Tencent.setIsPermissionGranted(true);
		mTencent.login(this, "all",loginListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 登录的请求码
		if (requestCode == Tencent.REQUEST_LOGIN) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
	}
	public IUiListener loginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			CCLog.i("qq返回：");
			try {
				// getString throws if any of the three keys is missing, and the outer catch then
				// dismisses the dialog and finishes.
				JSONObject json=new JSONObject(response.toString());
				String accessToken=json.getString("access_token");
				String expires_in= json.getString("expires_in");
				String openId=json.getString("openid");
				// All three values must be non-empty. The token and open id are stored in mTencent
				// so the union-id and user-info requests can build on getQQToken.
				if(!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(expires_in)&&!TextUtils.isEmpty(openId)){
					mTencent.setAccessToken(accessToken,expires_in);
					mTencent.setOpenId(openId);
					if (null!= mTencent && mTencent.isSessionValid())
					{
						IUiListener unionListener = new DefaultUiListener() {
							@Override
							public void onError(UiError uiError) {
								CCLog.i("onError："+uiError.toString());
								CCMyToast.showMessage(CCQQActivity.this, uiError.toString());
								if(alertDialog!=null&&alertDialog.isShowing()){
									alertDialog.dismiss();
									alertDialog = null;
								}
								finish();
							}
							@Override
							public void onComplete(Object response) {
								if (null != response) {
									CCLog.i("onComplete："+response.toString());
									JSONObject jsonResponse = (JSONObject) response;
									try {
										// User info is fetched only when a union id came back,
										// because loginThree needs both it and the nickname.
										if (!jsonResponse.isNull("unionid")) {
											String unionid = jsonResponse.getString("unionid");
											CCLog.i("unionid："+unionid);
											IUiListener userInfoListener = new DefaultUiListener() {
												@Override
												public void onError(UiError uiError) {
													CCLog.i("onError："+uiError.toString());
													CCMyToast.showMessage(CCQQActivity.this, uiError.toString());
													if(alertDialog!=null&&alertDialog.isShowing()){
														alertDialog.dismiss();
														alertDialog = null;
													}
													finish();
												}
												@Override
												public void onComplete(Object response) {
													if (null != response) {
														CCLog.i("onComplete："+response.toString());
														JSONObject jsonResponse = (JSONObject) response;
														try {
															if (!jsonResponse.isNull("nickname")) {
																String nickname = jsonResponse.getString("nickname");
																CCLog.i("nickname："+nickname);
													            // Passes the union id, nickname, app id and the
													            // literal "2". Whatever code loginThree reports, the
													            // dialog is dismissed and the activity closes.
													            CCGetAuthUtils.loginThree(CCQQActivity.this, unionid, nickname,CCSystem.getInstance().getAppId(), "2", new CCGetAuthUtils.ILoginThree() {
																	
																	@Override
																	public void onComplete(int code, String msg) {
														                    if (alertDialog != null&& alertDialog.isShowing()) {
														                        alertDialog.dismiss();
														                        alertDialog = null;
														                    }
														                    finish();
																	}
																});
															} else {
																// A user-info reply without a nickname ends the
																// chain without calling loginThree.
																if(alertDialog!=null&&alertDialog.isShowing()){
																	alertDialog.dismiss();
																	alertDialog = null;
																}
																finish();
															}
														} catch (Exception e) {
															CCLog.i("onError："+e.toString());
														}
													}else{
														CCLog.i("获取不到");
														if(alertDialog!=null&&alertDialog.isShowing()){
															alertDialog.dismiss();
															alertDialog = null;
														}
														finish();
													}
												}									
												@Override
												public void onCancel() {
													CCLog.i("取消");
													if(alertDialog!=null&&alertDialog.isShowing()){
														alertDialog.dismiss();
														alertDialog = null;
													}
													finish();
												}
											};
											// Built from the token set after login, so it must run
											// after setAccessToken and setOpenId.
											UserInfo info = new UserInfo(CCQQActivity.this, mTencent.getQQToken());
											info.getUserInfo(userInfoListener);
										} else {
											if(alertDialog!=null&&alertDialog.isShowing()){
												alertDialog.dismiss();
												alertDialog = null;
											}
											finish();
										}
									} catch (Exception e) {
										CCLog.i("onError："+e.toString());
									}
								} else {
									CCLog.i("获取不到");
									if(alertDialog!=null&&alertDialog.isShowing()){
										alertDialog.dismiss();
										alertDialog = null;
									}
									finish();
								}
							}
							@Override
							public void onCancel() {
								CCLog.i("取消");
								if(alertDialog!=null&&alertDialog.isShowing()){
									alertDialog.dismiss();
									alertDialog = null;
								}
								finish();
							}
						};
						// The union-id request is the second step; its listener drives the rest of
						// the chain.
						UnionInfo unionInfo = new UnionInfo(CCQQActivity.this, mTencent.getQQToken());
						unionInfo.getUnionId(unionListener);
					} else {
						if(alertDialog!=null&&alertDialog.isShowing()){
							alertDialog.dismiss();
							alertDialog = null;
						}
						finish();
					}
				} else {
					if(alertDialog!=null&&alertDialog.isShowing()){
						alertDialog.dismiss();
						alertDialog = null;
					}
					finish();
				}
			} catch (Exception e) {
				if(alertDialog!=null&&alertDialog.isShowing()){
					alertDialog.dismiss();
					alertDialog = null;
				}
				finish();
			}	
		}
		
		@Override
		public void onCancel() {
			CCLog.i("qq返回onCancel：");
			if(alertDialog!=null&&alertDialog.isShowing()){
				alertDialog.dismiss();
				alertDialog = null;
			}
			finish();
		}
		@Override
		public void onError(UiError uiError) {
			CCLog.i("qq返回onError："+uiError.toString());
			CCMyToast.showMessage(CCQQActivity.this, uiError.toString());
			if(alertDialog!=null&&alertDialog.isShowing()){
				alertDialog.dismiss();
				alertDialog = null;
			}
			finish();
		}
		@Override
		public void onWarning(int code) {
			CCLog.i("qq返回onWarning：");
			if(alertDialog!=null&&alertDialog.isShowing()){
				alertDialog.dismiss();
				alertDialog = null;
			}
			finish();
		}
	};
	
}
