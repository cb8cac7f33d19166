/*
 * Builds each endpoint URL by appending an enum constant's name to the CC_SERVER_URL setting.
 */
package com.valnetec.sdkmodel.http;

import com.valnetec.sdk.core.CCSystem;

/**
 * 服务器接口地址：设置 CC_SERVER_URL + 接口名
 */
public class CCHttpURLs {

	public enum URL {
		init, event, logincode, loginsid, loginpassword, loginthird, phonelogin, registuser,
		proauthrcode, proauthpcode, checkcode, proauthreset, bindthcode, bindphone, canceldel
	}

	public static String base() {
		return CCSystem.getSetting(CCSystem.getInstance().getGameActivity(), "CC_SERVER_URL");
	}

	public static String getURL(URL url) {
		// The constant's name is the path, so renaming one changes the request; the setting must
		// end with its separator.
		return base() + url.name();
	}
}
