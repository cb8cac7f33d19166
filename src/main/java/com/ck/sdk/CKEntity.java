/*
 * Immutable holder of a logged-in user. CKUnionSDK builds it from the login reply and the config
 * and passes it to the game's login callback; its fields are set once in the constructor and only
 * read.
 */
package com.ck.sdk;

/**
 * 登录成功后交给游戏的用户信息
 */
public class CKEntity {

	private String user_id;
	private String account_token;
	private String gameid;
	private String channelid;

	public CKEntity(String user_id, String account_token, String gameid, String channelid) {
		this.user_id = user_id;
		this.account_token = account_token;
		this.gameid = gameid;
		this.channelid = channelid;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getAccount_token() {
		return account_token;
	}

	public String getGameid() {
		return gameid;
	}

	public String getChannelid() {
		return channelid;
	}
}
