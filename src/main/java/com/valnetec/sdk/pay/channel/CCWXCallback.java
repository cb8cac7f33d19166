/*
 * Receives each answer of a WeChat wap payment query.
 */
package com.valnetec.sdk.pay.channel;

/**
 * 微信 wap 支付结果查询的回调：payResult "00" 已支付，"05" 结果未定，其余未支付；errorCode 为原因
 */
public interface CCWXCallback {
	void onWXCallback(String payResult, String errorCode);
}
