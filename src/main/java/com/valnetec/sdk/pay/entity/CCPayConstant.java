/*
 * Defines the payment methods and the type names used to match them.
 */
package com.valnetec.sdk.pay.entity;

public class CCPayConstant {

	/**
	 * 支付方式，way 为支付方式列表里的类型名
	 */
	public enum COCO_TYPE {
		COCO_COCO("coco"), COCO_SMS_CARD("smscard"), COCO_GAME_CARD("gamecard"), COCO_WX_WAP("wxwap"),
		COCO_UNION("unionpay");

		public final String way;

		COCO_TYPE(String way) {
			this.way = way;
		}

		/**
		 * @return 类型名对应的支付方式，未知时为 null
		 */
		public static COCO_TYPE of(String way) {
			// A linear scan with an exact, case-sensitive match; a null way gives null.
			for (COCO_TYPE t : values()) {
				if (t.way.equals(way)) {
					return t;
				}
			}
			return null;
		}
	}
}
