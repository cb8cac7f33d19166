/*
 * An ID number passes with any first six digits, unlike the national standard, where they must
 * name an administrative division; only the check digit and a real, non-future birth date are
 * tested.
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in server routes for real-name certification; not the real service. Records are kept per
 * player open id (the "coco" of a login, which the real-name SDK calls uid): certified or not,
 * adult or not, from the name and ID number sent to "cert". The real-name SDK stand-in asks
 * "realname/init", "realname/pay" and "realname/heartbeat" (codes 0 ok, 208 needs certification,
 * 399 minor or blocked, 401 log in again) and reports sessions through "realname/login" and
 * "realname/logout".
 */
public final class RealNameRoutes {

	private static final class Record {
		boolean certified;
		boolean adult;
	}

	private static final Map<String, Record> records = new HashMap<>();
	/** The live real-name session of each uid. */
	private static final Map<String, String> sessions = new HashMap<>();

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK = "10X98765432";

	static void register(StandInServer s) {
		synchronized (records) {
			records.clear();
			sessions.clear();
		}
		s.route("cert", RealNameRoutes::cert);
		s.route("realname/init", req -> answer(check(req.form.get("uid")), null));
		s.route("realname/pay", req -> answer(check(req.form.get("uid")), null));
		s.route("realname/login", RealNameRoutes::login);
		s.route("realname/logout", RealNameRoutes::logout);
		s.route("realname/heartbeat", RealNameRoutes::heartbeat);
	}

	/** A test's own call: sets what the server knows of uid. */
	public static void setRecord(String uid, boolean certified, boolean adult) {
		synchronized (records) {
			Record r = new Record();
			r.certified = certified;
			r.adult = adult;
			records.put(uid, r);
		}
	}

	/** Ends uid's real-name session: its heartbeat gets 401. */
	static void endSession(String uid) {
		synchronized (records) {
			sessions.remove(uid);
		}
	}

	/** Channel SDK protocol: data uid, name, idno; 2008 when either is missing or the ID is not valid. */
	private static String cert(StandInServer.Request req) throws Exception {
		JSONObject d = req.data == null ? new JSONObject() : req.data;
		String uid = d.optString("uid");
		String name = d.optString("name").trim();
		Date birth = birthOf(d.optString("idno").trim().toUpperCase());
		if (uid.isEmpty() || name.isEmpty() || birth == null) {
			return StandInServer.reply(2, 2008, null);
		}
		Calendar adultFrom = Calendar.getInstance();
		adultFrom.setTime(birth);
		adultFrom.add(Calendar.YEAR, 18);
		boolean adult = !adultFrom.getTime().after(new Date());
		setRecord(uid, true, adult);
		JSONObject data = new JSONObject();
		data.put("iscert", "1");
		data.put("isadult", adult ? "1" : "0");
		return StandInServer.reply(0, 0, data);
	}

	/** The birth date of a valid 18-character ID number (check digit, real past date), else null. */
	static Date birthOf(String id) {
		if (!id.matches("\\d{17}[0-9X]")) {
			return null;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK.charAt(sum % 11) != id.charAt(17)) {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			Date birth = f.parse(id.substring(6, 14));
			return birth.after(new Date()) ? null : birth;
		} catch (ParseException e) {
			return null;
		}
	}

	/** 401 without a uid, 208 uncertified, 399 minor, else 0. */
	private static int check(String uid) {
		if (uid == null || uid.isEmpty()) {
			return 401;
		}
		synchronized (records) {
			Record r = records.get(uid);
			if (r == null || !r.certified) {
				return 208;
			}
			return r.adult ? 0 : 399;
		}
	}

	private static String login(StandInServer.Request req) throws Exception {
		String uid = req.form.get("uid");
		int code = check(uid);
		String session = null;
		if (code == 0) {
			session = UUID.randomUUID().toString();
			synchronized (records) {
				sessions.put(uid, session);
			}
		}
		return answer(code, session);
	}

	private static String logout(StandInServer.Request req) throws Exception {
		synchronized (records) {
			String uid = req.form.get("uid");
			if (uid != null && sessions.containsKey(uid) && sessions.get(uid).equals(req.form.get("session"))) {
				sessions.remove(uid);
			}
		}
		return answer(0, null);
	}

	/** 401 when the session is not uid's live one (ended, or replaced by a later login). */
	private static String heartbeat(StandInServer.Request req) throws Exception {
		String uid = req.form.get("uid");
		String session = req.form.get("session");
		synchronized (records) {
			if (uid == null || session == null || !session.equals(sessions.get(uid))) {
				return answer(401, null);
			}
		}
		return answer(check(uid), null);
	}

	private static String answer(int code, String session) throws Exception {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("msg", code == 0 ? "ok" : code == 208 ? "需要实名认证" : code == 399 ? "未成年或账号受限" : "请重新登录");
		if (session != null) {
			o.put("session", session);
		}
		return o.toString();
	}
}
