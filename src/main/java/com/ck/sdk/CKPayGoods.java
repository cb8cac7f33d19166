/*
 * Mutable bean for one order, which the game fills through setters before passing it to
 * CKUnionSDKPay. Nothing here checks the values, the price is kept as text, and any field never
 * set stays null.
 */
package com.ck.sdk;

/**
 * 游戏下单的商品，由游戏填写
 */
public class CKPayGoods {

	private String orderId;
	private String goodsid;
	private String price;
	private String goodsName;
	private String goodsDesc;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
}
