/*
 * Stand-in for the real-name SDK's heartbeat listener (see RealNameSDK); not the real library.
 */
package com.cocosdk.realnamesdk;

public interface RealNameSDKListener {

	/** 0 ok, 208 needs certification, 399 minor or blocked, 401 log in again. */
	void RealNameSDKHeartBeatCallBack(int code, String message);
}
