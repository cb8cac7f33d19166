package com.valnetec.sdkmodel.http;

/**
 * 网络请求结果，在主线程回调
 */
public abstract class CCBaseSDKResponseHandler {

	/**
	 * @param returnCode 0 为请求成功，其他为失败
	 * @param returnMessage 服务器返回的内容，失败时为 ""
	 */
	public abstract void onCallBack(int returnCode, String returnMessage);
}
