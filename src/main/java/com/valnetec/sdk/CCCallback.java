/*
 * Single-method callback through which the SDK reports its results as JSON text.
 */
package com.valnetec.sdk;

/**
 * SDK 结果回调，结果为 JSON 字符串（含 state）
 */
public interface CCCallback {

	void onCallback(String result);
}
