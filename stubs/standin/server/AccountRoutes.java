package standin.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's account server (not the real service), all in memory: server init config,
 * analytics events, accounts by phone / account name / third-party id, sessions, SMS codes.
 *
 * Routes (the CCHttpURLs.URL names): init event logincode loginsid loginpassword loginthird phonelogin
 * registuser proauthrcode proauthpcode checkcode proauthreset bindthcode bindphone canceldel.
 * Replies {"error":E,"res":R,"data":{…}}: E 0 ok, 2 refused with R one of the codes below (texts in
 * CCResultUtil). Login replies carry uid un ph coco sid tkn iscert isadult day gt ltp is_bind_phone
 * canceling_time dtl; ltp 1 password, 2 SMS code, 3 session, 4 third-party, 9 operator one-click.
 *
 * For other route files, the host and tests: config(), account(), lastCode(),
 * issuePhoneToken(), setCanceling(), endSessions(), reset(). A new server starts from reset().
 */
public final class AccountRoutes {
	static final int BAD_PHONE = 29, WRONG_CODE = 2001, WRONG_PASSWORD = 2002, NO_ACCOUNT = 2003, NAME_TAKEN = 2004,
			NO_SESSION = 2005, PHONE_TAKEN = 2006, UNKNOWN_APP = 2007, BAD_PARAMS = 2008, NOT_VERIFIED = 2009,
			BAD_TOKEN = 2010;
	/** The app id the CK config names; init refuses any other. */
	public static final String APP_ID = "10001";
	private static final String[] FIELDS = { "uid", "un", "ph", "coco", "sid", "tkn", "iscert", "isadult", "day", "gt",
			"ltp", "is_bind_phone", "canceling_time", "dtl" };
	private static final SecureRandom random = new SecureRandom();
	private static final List<JSONObject> accounts = new ArrayList<>();
	/** phone → latest SMS code sent to it */
	private static final Map<String, String> codes = new HashMap<>();
	/** operator one-click token → phone */
	private static final Map<String, String> phoneTokens = new HashMap<>();
	/** uids whose password-reset code was checked */
	private static final Set<String> verified = new HashSet<>();
	private static JSONObject config;
	private static int nextUid;
	private static StandInServer server;

	static {
		reset();
	}

	static void register(StandInServer s) {
		reset();
		server = s;
		s.route("init", AccountRoutes::init);
		s.route("event", AccountRoutes::event);
		s.route("proauthrcode", AccountRoutes::loginCodeSms);
		s.route("proauthpcode", AccountRoutes::resetCodeSms);
		s.route("checkcode", AccountRoutes::checkCode);
		s.route("proauthreset", AccountRoutes::resetPassword);
		s.route("logincode", AccountRoutes::loginCode);
		s.route("loginpassword", AccountRoutes::loginPassword);
		s.route("registuser", AccountRoutes::registUser);
		s.route("loginsid", AccountRoutes::loginSid);
		s.route("loginthird", AccountRoutes::loginThird);
		s.route("phonelogin", AccountRoutes::phoneLogin);
		s.route("bindthcode", AccountRoutes::bindCodeSms);
		s.route("bindphone", AccountRoutes::bindPhone);
		s.route("canceldel", AccountRoutes::cancelDel);
	}

	/** Forgets all accounts, codes and tokens; init config back to their defaults. */
	public static synchronized void reset() {
		accounts.clear();
		codes.clear();
		phoneTokens.clear();
		verified.clear();
		nextUid = 100001;
		try {
			config = new JSONObject().put("phone_params_type", 0).put("qq_params_type", 1).put("wx_params_type", 1)
					.put("bind_type", 0).put("image_path", "").put("app_id_qq", "1101000001")
					.put("app_id_phone", "300011000001").put("app_key_phone", "A1BA13C7DCAF8846544503BE9A28BE30")
					.put("app_id_wx", "wxb2b36dc2144a716c").put("app_secret_wx", "5fcde31ad3424b403861101aeb8b4ea7");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The live init reply data; change its keys to change what init hands out. */
	public static synchronized JSONObject config() {
		return config;
	}

	/** The live account by uid, phone or account name, or null. */
	public static synchronized JSONObject account(String key) {
		JSONObject a = find("uid", key);
		if (a == null) {
			a = find("ph", key);
		}
		return a == null ? byName(key) : a;
	}

	/** The latest SMS code sent to the phone, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Registers a one-click token the operator stand-in issued for this phone (used once). */
	public static synchronized void issuePhoneToken(String token, String phone) {
		phoneTokens.put(token, phone);
	}

	/** Puts the account in its cancellation cooling-off period; dtl is the text the user sees. */
	public static synchronized void setCanceling(String key, String dtl) {
		set(key, "canceling_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		set(key, "dtl", dtl);
	}

	/** Ends the account's sessions, so its cached sid no longer logs in and its real-name heartbeat is refused. */
	public static synchronized void endSessions(String key) {
		set(key, "sid", "");
		set(key, "tkn", "");
		RealNameRoutes.endSession(account(key).optString("coco"));
	}

	private static void set(String key, String field, String value) {
		JSONObject a = account(key);
		if (a == null) {
			throw new IllegalArgumentException("no account " + key);
		}
		try {
			a.put(field, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized String init(StandInServer.Request r) {
		return APP_ID.equals(data(r).optString("app_id")) ? StandInServer.reply(0, 0, config) : refuse(UNKNOWN_APP);
	}

	private static String event(StandInServer.Request r) {
		server.events.add(r.data != null ? r.data : new JSONObject(r.form));
		return StandInServer.reply(0, 0, null);
	}

	private static synchronized String loginCodeSms(StandInServer.Request r) {
		String phone = data(r).optString("phone");
		if (!phone.matches("1[3-9][0-9]{9}")) {
			return refuse(BAD_PHONE);
		}
		return sendCode(phone, null);
	}

	private static synchronized String resetCodeSms(StandInServer.Request r) throws JSONException {
		String phone = data(r).optString("phone");
		JSONObject a = find("ph", phone);
		return a == null ? refuse(NO_ACCOUNT) : sendCode(phone, new JSONObject().put("uid", a.getString("uid")));
	}

	private static synchronized String checkCode(StandInServer.Request r) {
		JSONObject d = data(r);
		JSONObject a = find("ph", d.optString("phone"));
		if (a == null || !a.optString("uid").equals(d.optString("uid"))) {
			return refuse(NO_ACCOUNT);
		}
		if (!useCode(d.optString("phone"), d.optString("code"))) {
			return refuse(WRONG_CODE);
		}
		verified.add(a.optString("uid"));
		return StandInServer.reply(0, 0, null);
	}

	private static synchronized String resetPassword(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		String uid = d.optString("uid");
		if (d.optString("pwd").isEmpty()) {
			return refuse(BAD_PARAMS);
		}
		if (!verified.remove(uid)) {
			return refuse(NOT_VERIFIED);
		}
		find("uid", uid).put("paw", d.optString("pwd"));
		return StandInServer.reply(0, 0, null);
	}

	private static synchronized String loginCode(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		String phone = d.optString("phone");
		if (!useCode(phone, d.optString("code"))) {
			return refuse(WRONG_CODE);
		}
		JSONObject a = find("ph", phone);
		return login(a == null ? create("", phone) : a, "2");
	}

	private static synchronized String loginPassword(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		JSONObject a = "2".equals(d.optString("type")) ? find("ph", d.optString("name")) : byName(d.optString("name"));
		if (a == null || a.optString("paw").isEmpty() || !a.optString("paw").equals(d.optString("pwd"))) {
			return refuse(WRONG_PASSWORD);
		}
		return login(a, "1");
	}

	private static synchronized String registUser(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		String name = d.optString("name");
		if (name.isEmpty() || d.optString("pwd").isEmpty()) {
			return refuse(BAD_PARAMS);
		}
		if (byName(name) != null) {
			return refuse(NAME_TAKEN);
		}
		return login(create(name, "").put("paw", d.optString("pwd")), "1");
	}

	private static synchronized String loginSid(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		JSONObject a = find("uid", d.optString("uid"));
		if (a == null || a.optString("sid").isEmpty() || !a.optString("sid").equals(d.optString("sid"))) {
			return refuse(NO_SESSION);
		}
		a.put("ltp", "3");
		return StandInServer.reply(0, 0, view(a));
	}

	private static synchronized String loginThird(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		if (d.optString("id").isEmpty()) {
			return refuse(BAD_PARAMS);
		}
		String key = d.optString("type") + ":" + d.optString("id");
		JSONObject a = find("third", key);
		return login(a == null ? create(d.optString("name"), "").put("third", key) : a, "4");
	}

	private static synchronized String phoneLogin(StandInServer.Request r) throws JSONException {
		String phone = phoneTokens.remove(data(r).optString("token"));
		if (phone == null) {
			return refuse(BAD_TOKEN);
		}
		JSONObject a = find("ph", phone);
		return login(a == null ? create("", phone) : a, "9");
	}

	private static synchronized String bindCodeSms(StandInServer.Request r) {
		JSONObject d = data(r);
		String phone = d.optString("phone");
		String refusal = bindRefusal(d);
		if (refusal != null) {
			return refusal;
		}
		return phone.matches("1[3-9][0-9]{9}") ? sendCode(phone, null) : refuse(BAD_PHONE);
	}

	private static synchronized String bindPhone(StandInServer.Request r) throws JSONException {
		JSONObject d = data(r);
		String refusal = bindRefusal(d);
		if (refusal != null) {
			return refusal;
		}
		if (!useCode(d.optString("phone"), d.optString("code"))) {
			return refuse(WRONG_CODE);
		}
		JSONObject a = find("uid", d.optString("uid")).put("ph", d.optString("phone")).put("is_bind_phone", 1);
		return StandInServer.reply(0, 0, view(a));
	}

	/** The uid must be an account and the phone free or already its own. */
	private static String bindRefusal(JSONObject d) {
		JSONObject a = find("uid", d.optString("uid"));
		if (a == null) {
			return refuse(NO_ACCOUNT);
		}
		JSONObject owner = find("ph", d.optString("phone"));
		return owner != null && owner != a ? refuse(PHONE_TAKEN) : null;
	}

	/** Form post with uid; the pages read the top-level "dtl". */
	private static synchronized String cancelDel(StandInServer.Request r) throws JSONException {
		JSONObject a = find("uid", r.form.get("uid"));
		if (a == null) {
			return new JSONObject(refuse(NO_ACCOUNT)).put("dtl", "fail").toString();
		}
		a.put("canceling_time", "").put("dtl", "");
		return new JSONObject(StandInServer.reply(0, 0, new JSONObject().put("dtl", "ok"))).put("dtl", "ok").toString();
	}

	private static JSONObject data(StandInServer.Request r) {
		return r.data == null ? new JSONObject() : r.data;
	}

	private static String refuse(int res) {
		return StandInServer.reply(2, res, null);
	}

	private static String sendCode(String phone, JSONObject data) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// No SMS goes out: the code is only kept in codes and added to the server outbox, where a
		// real account server would text it to the phone.
		server.outbox.add("SMS " + phone + " " + code);
		return StandInServer.reply(0, 0, data);
	}

	/** True when the code is the phone's latest; a code works once. */
	private static boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static JSONObject find(String field, String value) {
		for (JSONObject a : accounts) {
			if (value != null && !value.isEmpty() && value.equals(a.optString(field))) {
				return a;
			}
		}
		return null;
	}

	/** Account names are those registered with a password (third-party accounts carry nicknames). */
	private static JSONObject byName(String name) {
		for (JSONObject a : accounts) {
			if (!name.isEmpty() && name.equals(a.optString("un")) && !a.has("third")) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject create(String un, String ph) throws JSONException {
		String uid = String.valueOf(nextUid++);
		JSONObject a = new JSONObject().put("uid", uid).put("un", un).put("ph", ph).put("coco", "8" + uid)
				.put("sid", "").put("tkn", "").put("iscert", "0").put("isadult", "0").put("day", "0").put("gt", "0")
				.put("ltp", "").put("is_bind_phone", ph.isEmpty() ? 0 : 1).put("canceling_time", "").put("dtl", "")
				.put("paw", "");
		accounts.add(a);
		return a;
	}

	/** A new session for the account. */
	private static String login(JSONObject a, String ltp) throws JSONException {
		a.put("sid", token()).put("tkn", token()).put("ltp", ltp);
		return StandInServer.reply(0, 0, view(a));
	}

	private static JSONObject view(JSONObject a) throws JSONException {
		JSONObject v = new JSONObject();
		for (String f : FIELDS) {
			v.put(f, a.get(f));
		}
		return v;
	}

	private static String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}
}
