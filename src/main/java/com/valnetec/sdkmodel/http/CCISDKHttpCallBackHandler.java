/*
 * Receives one request's reply as raw JSON text.
 */
package com.valnetec.sdkmodel.http;

/**
 * 接口返回：{"error":E,"res":R,"data":{…}}，网络失败时 error 为 1
 */
public interface CCISDKHttpCallBackHandler {
	void onCallBack(String result);
}
