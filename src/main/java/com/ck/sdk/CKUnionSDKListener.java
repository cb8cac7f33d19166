/*
 * Callbacks the game implements to receive union SDK results. CKUnionSDK calls the init, login,
 * logout and pay ones, each with a result code and a message.
 */
package com.ck.sdk;

/**
 * 游戏接收联运SDK结果的回调
 */
public interface CKUnionSDKListener {

	void CKUnionSDKInitCallBack(int code, String msg);

	void CKUnionSDKLoginCallBack(int code, String msg, CKEntity entity);

	void CKUnionSDKPayCallBack(int code, String msg);

	void CKUnionSDKLogoutCallBack(int code, String msg);

	void CKUnionSDKExitgameCallBack(int code, String msg);

	void CKUnionSDKAgelgameCallBack(int code, String msg);
}
