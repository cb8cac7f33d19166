/*
 * Builds the payment endpoint URLs once, when the class is first loaded, so a later change to what
 * CCHttpURLs.base() returns is not picked up.
 */
package com.valnetec.sdk.pay.entity;

import com.valnetec.sdkmodel.http.CCHttpURLs;

/**
 * 支付接口地址：服务器地址 + 接口名
 */
public class CCPayUrls {
	public static final String URL_GETPAYLIST = CCHttpURLs.base() + "getpaylist";
	public static final String URL_PAYCOCO = CCHttpURLs.base() + "paycoco";
	public static final String URL_MAKEPAYENT = CCHttpURLs.base() + "makepayment";
	public static final String URL_ORDERPUSH = CCHttpURLs.base() + "orderpush";
	public static final String URL_QUERYWXRESULT = CCHttpURLs.base() + "querywxresult";
}
