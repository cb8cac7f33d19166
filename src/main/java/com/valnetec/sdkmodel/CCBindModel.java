/*
 * Sends the two phone-binding requests through CCLoginModel.post, so they share its request
 * wrapping, main-thread callback and network-error reply.
 */
package com.valnetec.sdkmodel;

import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCISDKHttpCallBackHandler;

/**
 * 绑定手机接口
 */
public class CCBindModel {

	/** 绑定验证码 */
	public static void BindthCode(String phone, String appId, String ckid, String uid, CCISDKHttpCallBackHandler handler) {
		CCLoginModel.post(CCHttpURLs.URL.bindthcode, handler, "phone", phone, "app_id", appId, "ckid", ckid, "uid", uid);
	}

	/** 用验证码把手机号绑定到账号 */
	public static void BindPhone(String phone, String code, String uid, CCISDKHttpCallBackHandler handler) {
		CCLoginModel.post(CCHttpURLs.URL.bindphone, handler, "phone", phone, "code", code, "uid", uid);
	}
}
