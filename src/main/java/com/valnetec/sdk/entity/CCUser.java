/*
 * Plain holder for the logged-in user, filled all at once by set in the order uid, un, ph, coco,
 * sid, tkn, cert, adult, day, gt, paw; only some of these fields have getters.
 */
package com.valnetec.sdk.entity;

/**
 * 登录用户
 */
public class CCUser {
	private String uid;
	private String un;
	private String ph;
	private String coco;
	private String sid;
	private String tkn;
	private String cert;
	private String adult;
	private String day;
	private String gt;
	private String paw;

	/**
	 * The argument order must match this list exactly: every parameter is a String, so two swapped
	 * arguments would still compile.
	 */
	public void set(String uid, String un, String ph, String coco, String sid, String tkn, String cert, String adult,
			String day, String gt, String paw) {
		this.uid = uid;
		this.un = un;
		this.ph = ph;
		this.coco = coco;
		this.sid = sid;
		this.tkn = tkn;
		this.cert = cert;
		this.adult = adult;
		this.day = day;
		this.gt = gt;
		this.paw = paw;
	}

	public String getUid() {
		return uid;
	}

	public String getUn() {
		return un;
	}

	public String getPh() {
		return ph;
	}

	public void setPh(String ph) {
		this.ph = ph;
	}

	public String getCoco() {
		return coco;
	}

	public String getTkn() {
		return tkn;
	}

	public String getGt() {
		return gt;
	}

	public void setGt(String gt) {
		this.gt = gt;
	}

	public String getPaw() {
		return paw;
	}
}
