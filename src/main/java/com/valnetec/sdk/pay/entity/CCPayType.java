/*
 * Pairs a payment method with the type string sent to the server.
 */
package com.valnetec.sdk.pay.entity;

/**
 * 所选的支付方式：种类和发给服务器的类型（充值卡为卡类型）
 */
public class CCPayType {
	public CCPayConstant.COCO_TYPE _cocoType;
	public String _type;

	public CCPayType(CCPayConstant.COCO_TYPE cocoType, String type) {
		_cocoType = cocoType;
		_type = type;
	}
}
