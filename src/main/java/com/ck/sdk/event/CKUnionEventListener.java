/*
 * Single callback that receives each data-breakpoint event as JSON plus the original bundle.
 */
package com.ck.sdk.event;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 数据打点的接收方（通道注册）
 */
public interface CKUnionEventListener {

	void CKUnionEventCallBack(JSONObject CKorder, Bundle bundle);
}
