/*
 * Maps numeric codes to the Chinese message shown to the player with a plain, stateless switch.
 */
package com.valnetec.sdkmodel.util;

/**
 * 错误码对应的提示文字：1000 起为页面输入检查，2001 起为服务器拒绝的原因
 */
public class CCResultUtil {

	/**
	 * @return 错误码的说明，未知的错误码返回 null
	 */
	public static String getErrorDescription(int code) {
		switch (code) {
		// Code 3 is the res in CCLoginModel's network-error reply.
		case 3:
			return "网络连接失败，请稍后重试";
		case 29:
			return "手机号格式不正确";
		case 30:
			return "请输入验证码";
		case 1000:
			return "请先阅读并同意用户协议和隐私政策";
		// 1001 and 1011 are also what CCUtil.CheckPhone returns for an empty and a malformed
		// phone.
		case 1001:
			return "请输入手机号或6位验证码";
		case 1004:
			return "账号和密码不能为空";
		case 1007:
			return "密码不能少于6位";
		case 1011:
			return "请输入11位手机号或新密码";
		case 1015:
			return "请再次输入新密码";
		case 1016:
			return "两次输入的密码不一致";
		case 1017:
			return "请输入手机号";
		case 2001:
			return "验证码错误或已失效";
		case 2002:
			return "账号或密码错误";
		case 2003:
			return "账号不存在";
		case 2004:
			return "该账号已被注册";
		case 2005:
			return "登录已失效，请重新登录";
		case 2006:
			return "该手机号已绑定其他账号";
		case 2007:
			return "游戏未开通，初始化失败";
		case 2008:
			return "参数错误";
		case 2009:
			return "请先验证手机验证码";
		case 2010:
			return "授权已失效，请使用其他方式登录";
		default:
			// Callers must handle null here before showing the text.
			return null;
		}
	}
}
