/*
 * Mutable order record shared through CCPayManager.
 */
package com.valnetec.sdk.pay.entity;

/**
 * 一笔订单：商品名、描述、价格、游戏的透传信息，以及充值卡面额
 */
public class CCPayInfo {
	public String _name;
	public String _desc;
	public String _money;
	public String _ext;
	/** 充值卡的面额，选面额时设置 */
	public String _amt;

	public CCPayInfo(String name, String desc, String money, String ext) {
		_name = name;
		_desc = desc;
		_money = money;
		_ext = ext;
		// The amount starts equal to the price and is overwritten when a card denomination is
		// picked.
		_amt = money;
	}
}
