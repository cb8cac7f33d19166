/*
 * Unlike the WeChat API, access_token asks for no secret or grant_type and takes any code, any
 * number of times, each time with a new token; userinfo ignores openid and sends no province,
 * city, country or privilege fields.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the WeChat API (not the real service), under "wx/" (setting CC_WX_API_URL):
 * sns/oauth2/access_token turns the code the WeChat app handed over into an access token with the
 * openid (stable for app and code) and unionid (stable for the code) behind it; sns/userinfo answers
 * the profile of a token it issued. Replies are plain JSON with errcode/errmsg on failure.
 */
final class WechatRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StandInServer s) {
		// access_token → {openid, unionid}; one map per server run
		final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
		s.route("wx/sns/oauth2/access_token", req -> {
			String appid = req.query.get("appid");
			String code = req.query.get("code");
			if (empty(appid)) {
				return error(41002, "appid missing");
			}
			if (empty(code)) {
				return error(41008, "missing code");
			}
			JSONObject user = new JSONObject();
			user.put("openid", "o" + hash(appid + ":" + code));
			user.put("unionid", "u" + hash(code));
			String token = hash(code + ":" + RANDOM.nextLong());
			tokens.put(token, user);
			JSONObject r = new JSONObject(user.toString());
			r.put("access_token", token);
			r.put("expires_in", 7200);
			r.put("refresh_token", hash(token));
			r.put("scope", "snsapi_userinfo");
			return r.toString();
		});
		s.route("wx/sns/userinfo", req -> {
			JSONObject user = tokens.get(String.valueOf(req.query.get("access_token")));
			if (user == null) {
				return error(40014, "invalid access_token");
			}
			String openid = user.getString("openid");
			JSONObject r = new JSONObject(user.toString());
			r.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
			r.put("sex", Integer.parseInt(openid.substring(1, 2), 16) % 3);
			r.put("headimgurl", "");
			return r.toString();
		});
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	private static String error(int code, String msg) {
		return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
	}

	private static String hash(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
