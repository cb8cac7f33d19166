/*
 * Bridges one union SDK to a channel SDK, a real-name SDK and a pay SDK, turning each channel
 * reply into union callbacks and data breakpoints. The process-wide instance keeps state between
 * calls: initSDK must run first, because it parses the config that login and pay read and stores
 * the activity that exitgame uses. After a successful login, the account id is kept in coco and
 * reused by real-name payment, heartbeat logouts and exit reporting. When the config sets
 * COCOAuthSDK to "1", login and pay go through the real-name SDK before reaching the game.
 */
package com.platform.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKEntity;
import com.ck.sdk.CKPayGoods;
import com.ck.sdk.Interface.CKUnionSDK;
import com.ck.sdk.RoleInfo;
import com.ck.sdk.SDKConfigData;
import com.ck.sdk.event.CKUnionEventListener;
import com.ck.sdk.utils.SDKTools;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.pay.CCPay;
import com.valnetec.sdk.pay.CCPayCallback;
import com.cocosdk.realnamesdk.RealNameSDK;
import com.cocosdk.realnamesdk.RealNameSDKListener;
import com.cocosdk.realnamesdk.RealNameSDKPay;
import com.cocosdk.realnamesdk.utils.RealNameCKid;
import com.cocosdk.realnamesdk.utils.RealNameLog;
import com.platform.sdk.event.CKSDKEventUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 通道SDK控制   **/
public class PlatformSDK {

	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static PlatformSDK instance;

	private String AppID;
	private String ChannelID;
	/**
	 * Stays null until a config supplies the key; only the value "1" turns on the real-name login
	 * and pay paths.
	 */
	private String COCOAuthSDK = null ;
	
	public String TAG = "CKSDKLog.coco";

	private PlatformSDK() {
	}

	public static PlatformSDK getInstance() {
		if (instance == null) {
			instance = new PlatformSDK();
		}
		return instance;
	}

	/**
	 * Set only by initSDK; the exit dialog is built on this activity, not on the one passed to
	 * exitgame.
	 */
	private Activity activity;
	
	/**
	 * Open id from the last successful channel login; null before any login, so exitgame skips its
	 * logout report in that case.
	 */
	public String coco;

	/**
	 * COCOAuthSDK is only overwritten when the key is present, so a later config without it keeps
	 * the earlier value, while appid and ChannelID are always overwritten.
	 */
	private void parseSDKParams(SDKConfigData params) {
		// 通道唯一标识
		AppID = params.getString("appid");
		ChannelID = params.getString("ChannelID");

		if(params.getString("COCOAuthSDK") != null){
			COCOAuthSDK = params.getString("COCOAuthSDK"); 
		}
		
	}

	public void initSDK(Activity activity, SDKConfigData params) {
		this.activity = activity;
		/** 初始化SDK **/
		parseSDKParams(params);
		// The config has to be parsed first, because the overload below sends AppID and ChannelID
		// to the channel init.
		initSDK(activity);

		/** 声明周期监听 **/
		CKUnionSDK.getInstance().CKsetActivityCallback(
				new ActivityCallbackAdapter() {
					// Permission results are accepted but ignored.
					@Override
					public void onRequestPermissionsResult(int requestCode,
							String[] permissions, int[] grantResults) {
					}

					@Override
					public void onStart() {
						super.onStart();
						// Start, stop and destroy events go to the real-name SDK, while resume and
						// pause go to the channel SDK.
						RealNameSDK.onStartRealName(PlatformSDK.this.activity);
					}

					@Override
					public void onRestart() {
						Bundle bundle = new Bundle();
						bundle.putString("EventType", "SDK_GAME_ONRESTART");
						bundle.putString("Extension", "从后台到前台");
						// Restart and stop only record breakpoints; they do not change login
						// state.
						CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
					}

					@Override
					public void onStop() {
						super.onStop();
						RealNameSDK.onStopRealName(PlatformSDK.this.activity);
						Bundle bundle = new Bundle();
						bundle.putString("EventType", "SDK_GAME_ONSTUP");
						bundle.putString("Extension", "退出到后台");
						CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
					}

					@Override
					public void onResume() {
						CCSdk.onResume(PlatformSDK.this.activity);
					}

					@Override
					public void onPause() {
						CCSdk.onPause(PlatformSDK.this.activity);
					}

					@Override
					public void onDestroy() {
						super.onDestroy();
						RealNameSDK.onDestroyRealName(PlatformSDK.this.activity);
						// Ends the whole process right after the real-name teardown.
						System.exit(0);
					}

				});

		/** 实名认证监听  **/
		RealNameSDK.getInstance().RealNameSDKListener(
				new RealNameSDKListener() {
					@Override
					public void RealNameSDKHeartBeatCallBack(int code,
							String message) {
						Log.i("RealNameSDK", "RealNameSDKHeartBeatCallBack:"
								+ code + "..." + message);
						// Codes 399, 208 and 401 each report a logout for coco; only 208 and 401
						// also send union logout code 9, and any other code is just logged.
						if (code == 399) {
							RealNameSDK.RealNameSDKReportLogout(PlatformSDK.this.activity, coco,false,"");
						} else if (code == 208) {
							RealNameSDK.RealNameSDKReportLogout(PlatformSDK.this.activity, coco,false,"");
							CKUnionSDK.getInstance().CKUnionSDKLogoutCallBack(9, "");
						} else if (code == 401) {
							RealNameSDK.RealNameSDKReportLogout(PlatformSDK.this.activity, coco,false,"");
							CKUnionSDK.getInstance().CKUnionSDKLogoutCallBack(9, "");
						}
					}
				});
		
		
		/**数据接口  **/
		CKUnionSDK.getInstance().CKUnionEventListener(new CKUnionEventListener() {
			@Override
			public void CKUnionEventCallBack(JSONObject CKorder, Bundle bundle) {
				SDKTools.logd("PlatformSDK ..." + CKorder + "......." + bundle.toString());
				
				// Only SDK_PAY_OK events go to the pay reporter; every other event type is passed
				// to the init reporter.
				String eventType = bundle.getString("EventType");
				if(eventType.equals("SDK_PAY_OK")){
				CKSDKEventUtils.CKSDKEventPay(CKorder, bundle);
				}
				else{
					CKSDKEventUtils.CKSDKEventInit(CKorder, bundle);
				}
			}
		});

	}

	/**
	 * login
	 * **/
	public void login(Activity activity, SDKConfigData params) {
		// 通道SDK初始化配置参数
		parseSDKParams(params);
		// Re-parses the config before logging in, so a changed COCOAuthSDK switches the real-name
		// path on or off.
		login(activity);
	}

	/**
	 * logout：执行切换账号操作
	 * **/
	public void logout(Activity activity, SDKConfigData params) {
		// 通道SDK初始化配置参数
		parseSDKParams(params);
		// Reads the config again and starts a fresh channel login, so an account switch ends in
		// the login result codes rather than code 9.
		login(activity);
		
	}

	// 初始化SDK
	public void initSDK(Activity activity) {
		// 初始化SDK
		CCSdk.init(activity, AppID, ChannelID,"",new CCCallback() {
			@Override
			public void onCallback(String ret) {
				Log.i(TAG, "init:" + ret);
				try {
					JSONObject json = new JSONObject(ret);
					String state = json.getString("state");
					// A state of "0" sends init code 1 and any other state sends code 2; an
					// unparsable reply is only printed, so no init callback is sent.
					if (state.equals("0")) {
						// 初始化成功
						CKUnionSDK.getInstance()
								.CKUnionSDKInitCallBack(1, "");
					} else {
						// 初始化失败
						CKUnionSDK.getInstance()
								.CKUnionSDKInitCallBack(2, "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

		// Runs as soon as init has been requested, before the channel callback can arrive.
		Log.i(TAG, AppID + "..." + ChannelID);

	}

	public void setUserAgel() {

	}

	public boolean isltexitgame() {
		// Always returns true.
		return true;
	}

	/**
	 * Runs the real-name check after a channel login, with gameid and cid taken from AppID and
	 * ChannelID. On code 0 the login is reported and the game gets login code 4 with loginJson. gt
	 * "1" adds the stored ck id to the report; login passes "0", so it reports without one.
	 */
	private void onRealNameCert(final Activity context, final String gameid,
			final String cid, final String uid, final String tkn,
			final String gt, final boolean guest,
			final JSONObject loginJson) {
		
		Bundle bundle = new Bundle();
		bundle.putString("EventType", "SDK_NAMECERT_CREATE");
		bundle.putString("Extension", "开始身份证验证");
		CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
		
		RealNameSDK.RealNameSDKInit(context, gameid, cid, uid, guest, true,
				new RealNameSDK.IRealNameSDKInitListener() {
					@Override
					public void onComplete(int code, String msg) {
						if (code == 0) {
							if(gt.equals("1")){
								RealNameSDK.RealNameSDKReportLogin(context, uid, true, RealNameCKid.getCkID(context));
							}else{
								RealNameSDK.RealNameSDKReportLogin(context, uid, false,"");
							}
							
							Bundle bundle = new Bundle();
							bundle.putString("EventType", "SDK_NAMECERT_SUCCESS");
							bundle.putString("Extension", "身份验证成功");
							CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
							
							// Login code 4 is sent only after the real-name SDK accepts the user,
							// so the game never sees a login that failed the check.
							CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(4, "", loginJson);
						} else {
							if (code == 208) {
								RealNameLog.d("开启身份证验证");
								
								Bundle bundle = new Bundle();
								bundle.putString("EventType", "SDK_NAMECERT_OPENVIEW");
								bundle.putString("Extension", "打开身份验证界面");
								CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
								
								// The verification screen must open on the UI thread. A state of
								// "0" reruns the whole check, including the SDK_NAMECERT_CREATE
								// breakpoint. Any other state, or an unparsable reply, ends the
								// login with a failure (5).
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CCSdk.realNameCert(new CCCallback() {
											@Override
											public void onCallback(String ret) {
												RealNameLog.d(ret);
												try {
													JSONObject json = new JSONObject(ret);
													String state = json.getString("state");
													if (state.equals("0")) {
														onRealNameCert(
																context, gameid,
																cid, uid, tkn, gt, guest,loginJson);
													} else {
														CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_2", null);
													}
												} catch (Exception e) {
													CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_3", null);
												}
											}

										});
									}
								});
							} else if (code == 399) {
								// For 399 and for any code not handled here, only a breakpoint is
								// recorded and no login callback is sent.
								Bundle bundle = new Bundle();
								bundle.putString("EventType", "SDK_NAMECERT_399");
								bundle.putString("Extension", "玩家身份未成年或者被封号，弹出拦截框");
								CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
								
							} else if (code == 401) {
								Bundle bundle = new Bundle();
								bundle.putString("EventType", "SDK_NAMECERT_401");
								bundle.putString("Extension", "重新调用登录接口");
								CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
								
								// Code 401 starts a whole new channel login, which can lead back
								// into this check.
								login(context);
							}else {
								Bundle bundle = new Bundle();
								bundle.putString("EventType", "SDK_NAMECERT_FAIL");
								bundle.putString("Extension", "身份证验证失败");
								CKUnionSDK.getInstance().CKUnionSDKDataBreakpoint(bundle);
								
							}
						}
					}
				});
	}

	
	
	/**
	 * The pay extension is a JSON string of order and item ids, for example
	 * {"orderid":…,"itemid":…}, built before switching to the UI thread. A JSONException from it
	 * skips the payment with no callback.
	 */
	public void pay(final Activity context, final CKPayGoods data) {
		Log.i("log", "pay支付开始");

		final JSONObject json = new JSONObject();
		try {
			json.put("orderid", data.getOrderId());
			json.put("itemid", data.getGoodsid());

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// With real-name mode on, AuthPay builds its own extension and runs the
					// payment only after a spending check.
					if(COCOAuthSDK != null && COCOAuthSDK.equals("1")){
						AuthPay(context, data);
					}else{
					
					CCPay.startPay(context, data.getPrice(),
							data.getGoodsName(), data.getGoodsDesc(),
							json.toString(), new CCPayCallback() {
								@Override
								public void onPayCallback(String ret) {
									Log.d(TAG, ret);
									try {
										JSONObject json = new JSONObject(ret);
										// cc_code "0" means success, "-1" means cancel, and
										// anything else means failure; these map to pay callbacks
										// 11, 13 and 12.
										String state = json.getString("cc_code");
										if (state.equals("0")) {
											// 支付成功
											
											String cc_info = json.getString("cc_info");
											// cc_info holds JSON as a string, so it is parsed a
											// second time to read the pay type.
											JSONObject cc_infojson = new JSONObject(cc_info);
											
											Bundle bundle = new Bundle();
											bundle.putString("EventType", "SDK_PAY_OK");
											bundle.putString("Extension", "支付成功");
											bundle.putString("OrderId", data.getOrderId());
											bundle.putString("goodsName", data.getGoodsName());
											bundle.putString("price", data.getPrice());
											bundle.putString("goodsId", data.getGoodsid());
											bundle.putString("pay_type", cc_infojson.getString("type"));
										
											CKUnionSDK.getInstance()
													.CKUnionSDKDataBreakpointPay(bundle);
											
											// The pay breakpoint is recorded before the game is
											// told of success, so the report holds the order,
											// goods, price and pay type.
											CKUnionSDK.getInstance()
													.CKUnionSDKPayCallBack(11,"");
										} else if (state.equals("-1")) {
											// 取消支付
											Bundle bundle = new Bundle();
											bundle.putString("EventType", "SDK_PAY_CANCEL");
											bundle.putString("Extension", "取消支付");
											
										
											CKUnionSDK.getInstance()
													.CKUnionSDKDataBreakpointPay(bundle);
											
											CKUnionSDK.getInstance()
													.CKUnionSDKPayCallBack(13,"");
										} else {
											// 支付失败
											Bundle bundle = new Bundle();
											bundle.putString("EventType", "SDK_PAY_FAIL");
											bundle.putString("Extension", "支付失败");
											
										
											CKUnionSDK.getInstance()
													.CKUnionSDKDataBreakpointPay(bundle);
											
											CKUnionSDK.getInstance()
													.CKUnionSDKPayCallBack(12,"");
										}

									} catch (JSONException e) {
										// If the reply or cc_info cannot be parsed, no pay
										// callback reaches the game.
										e.printStackTrace();
									}
								}
							});
					}}});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void exitgame(final Activity context) {
		// Requires initSDK to have stored an activity; the positive button finishes the context
		// argument instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A logout is reported only after a login has set coco.
						if(coco != null){
							RealNameSDK.RealNameSDKReportLogout(activity, coco,false,"");
						}

						context.finish();

					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog exitDialog = builder.create();
		exitDialog.show();
	}

	
	  public void showwindowmanager(final Activity activity,boolean key) {
		 }
	 

	public void accountcenter(Activity activity) {
		Log.d(TAG, "调起用户中心");
		// Only state "401" from the user centre produces logout code 9; other states do nothing.
		CCSdk.PersonalCenter(activity, new CCCallback() {
			@Override
			public void onCallback(String ret) {
				try {
					JSONObject json = new JSONObject(ret);
					String state = json.getString("state");
					if (state.equals("401")) {
						CKUnionSDK.getInstance().CKUnionSDKLogoutCallBack(
								9, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	RoleInfo roleinfo;
	CKEntity entity;

	/**
	 * Keeps only the latest role and entity; each call replaces the previous pair.
	 */
	public void sendRoleInfo(RoleInfo role, CKEntity entity) {
		roleinfo = role;
		this.entity = entity;
	}

	/** 实名制充值 **/
	public void AuthPay(final Context context, final CKPayGoods data) {
		// Checks coco and the price with the real-name SDK before paying; the context must be an
		// Activity, because it is cast to start the payment.
		RealNameSDKPay.realnamepay(context, coco, data.getPrice(),
				new RealNameSDKPay.IRealNamePayListener() {
					@Override
					public void onComplete(int code, String arg1) {
						RealNameLog.d("是否可以充值:" + code + "...." + arg1);
						// Code 0 runs the same payment flow and result mapping as pay; code 208
						// sends logout code 9 and starts no payment; other codes send no callback.
						if (code == 0) {
							final JSONObject json = new JSONObject();
							try {
								json.put("orderid", data.getOrderId());
								json.put("itemid", data.getGoodsid());
							} catch (JSONException e) {
								// If the extension cannot be built, the payment still starts with
								// whatever fields were added.
								e.printStackTrace();
							}
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CCPay.startPay(
											(Activity) context,
											data.getPrice(),
											data.getGoodsName(),
											data.getGoodsDesc(),
											json.toString(),
											new CCPayCallback() {
												@Override
												public void onPayCallback(String ret) {
													Log.d(TAG, ret);
													try {
														JSONObject json = new JSONObject(ret);
														String state = json.getString("cc_code");
														if (state.equals("0")) {
															// 支付成功
															
															String cc_info = json.getString("cc_info");
															JSONObject cc_infojson = new JSONObject(cc_info);
															
															Bundle bundle = new Bundle();
															bundle.putString("EventType", "SDK_PAY_OK");
															bundle.putString("Extension", "支付成功");
															bundle.putString("OrderId", data.getOrderId());
															bundle.putString("goodsName", data.getGoodsName());
															bundle.putString("price", data.getPrice());
															bundle.putString("goodsId", data.getGoodsid());
															bundle.putString("pay_type", cc_infojson.getString("type"));
														
															CKUnionSDK.getInstance()
																	.CKUnionSDKDataBreakpointPay(bundle);
															
															CKUnionSDK.getInstance()
																	.CKUnionSDKPayCallBack(11,"");
														} else if (state.equals("-1")) {
															// 取消支付
															Bundle bundle = new Bundle();
															bundle.putString("EventType", "SDK_PAY_CANCEL");
															bundle.putString("Extension", "取消支付");
															
														
															CKUnionSDK.getInstance()
																	.CKUnionSDKDataBreakpointPay(bundle);
															
															CKUnionSDK.getInstance()
																	.CKUnionSDKPayCallBack(13,"");
														} else {
															// 支付失败
															Bundle bundle = new Bundle();
															bundle.putString("EventType", "SDK_PAY_FAIL");
															bundle.putString("Extension", "支付失败");
															
														
															CKUnionSDK.getInstance()
																	.CKUnionSDKDataBreakpointPay(bundle);
															
															CKUnionSDK.getInstance()
																	.CKUnionSDKPayCallBack(12,"");
														}

													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								}
							});

						} else if (code == 208) {
							CKUnionSDK.getInstance().CKUnionSDKLogoutCallBack(9, "");
						}

					}
				});

	}

	public void logout(Activity activity) {
		// Sends union logout code 9 directly, without any channel call.
		CKUnionSDK.getInstance().CKUnionSDKLogoutCallBack(9, "");
	}

	// 登录
	public void login(final Activity context) {
		// Channel state "0" yields a login; "-1" with the cancel text yields code 6; every other
		// "-1" or state yields code 5 with FAIL_2, and an unparsable reply yields code 5 with
		// FAIL_3.
		CCSdk.login(context, new CCCallback() {
			@Override
			public void onCallback(String ret) {
				Log.i(TAG, ret);
				try {
					JSONObject json = new JSONObject(ret);
					String state = json.getString("state");
					if (state.equals("0")) {

						// coco is stored before loginJson is built, so it stays set even if the
						// rest of this branch fails.
						coco = json.getString("coco");
						String tkn = json.getString("tkn");

						final JSONObject loginJson = new JSONObject();

						try {
							loginJson.put("open_id", coco);
							loginJson.put("account_token", tkn);

							Log.i(TAG, loginJson.toString());
							
							// In real-name mode, code 4 is sent later by onRealNameCert, only
							// after the check passes.
							if(COCOAuthSDK != null && COCOAuthSDK.equals("1")){
								onRealNameCert(context, AppID, ChannelID,
									coco, tkn, "0", false,loginJson);
							}else{
								CKUnionSDK.getInstance()
								.CKUnionSDKLoginCallBack(4, "",loginJson);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							
							
							CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_1", null);
							
						}

					} else if (state.equals("-1")) {
						String errormessage = json.getString("message");
						
						
						// A cancel is told apart from other "-1" failures only by an exact match
						// on the message text.
						if(errormessage.equals("取消登录")){
							CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(6, "", null);
						}else{
							CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_2", null);
						}
						
						
					} else {
						// 登录失败
						CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_2", null);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CKUnionSDK.getInstance().CKUnionSDKLoginCallBack(5, "SDK_LOGIN_CHANNEL_FAIL_3", null);
					
				}

			}
		});
	}

}
