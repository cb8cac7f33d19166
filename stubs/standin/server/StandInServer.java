package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's account/pay server and the WeChat API: a JDK HttpServer on this machine,
 * all state in memory. Not the real service; each area's routes live in their own file
 * (AccountRoutes, PayRoutes, WechatRoutes, RealNameRoutes) and register here.
 */
public final class StandInServer {

	/** A route answers a request with the reply body. */
	public interface Route {
		String handle(Request req) throws Exception;
	}

	/** One request: its path (without the leading "/"), query, raw body, form fields and decoded data. */
	public static final class Request {
		public String path;
		public Map<String, String> query = new HashMap<>();
		public String body;
		public Map<String, String> form = new HashMap<>();
		/** The JSON behind {"data": ckEncode(base64(json))}, or null. */
		public JSONObject data;
		/** The outer JSON body, or null. */
		public JSONObject json;
	}

	/** The network between the app and this server, as the host sets it. */
	public enum Net {
		/** requests are answered */
		ON,
		/** requests wait unanswered until the network is on or down again */
		HOLD,
		/** requests fail as with no network: the connection closes unanswered */
		DOWN
	}

	private static StandInServer sInstance;
	private Net net = Net.ON;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	/** Every request seen, as "path body", newest last. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** Analytics events recorded ("event" route and breakpoints). */
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Lines the server "prints" (SMS codes sent and the like); the host shows them. */
	public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

	private StandInServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		AccountRoutes.register(this);
		PayRoutes.register(this);
		WechatRoutes.register(this);
		RealNameRoutes.register(this);
		http.start();
	}

	/** Starts the server on the port once; later calls return the running one. */
	public static synchronized StandInServer start(int port) throws Exception {
		if (sInstance == null) {
			sInstance = new StandInServer(port);
		}
		return sInstance;
	}

	/** The running server, or null. */
	public static synchronized StandInServer get() {
		return sInstance;
	}

	/** Stops the server and forgets all its state. */
	public static synchronized void stop() {
		if (sInstance != null) {
			sInstance.http.stop(0);
			sInstance = null;
		}
	}

	public synchronized Net net() {
		return net;
	}

	/** Sets the network; held requests go on (ON) or fail (DOWN). */
	public synchronized void net(Net n) {
		net = n;
		notifyAll();
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** The protocol's reply: {"error":E,"res":R,"data":{…}}. */
	public static String reply(int error, int res, JSONObject data) {
		try {
			JSONObject o = new JSONObject();
			o.put("error", error);
			o.put("res", res);
			o.put("data", data == null ? new JSONObject() : data);
			return o.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The pair swap the client's ckEncode does; it is its own inverse. */
	public static String ckEncode(String info) {
		byte[] bs = info.getBytes(StandardCharsets.ISO_8859_1);
		int e = bs.length % 2 == 0 ? 5 : 4;
		for (int i = 0; i < bs.length - e; i += 2) {
			byte t = bs[i];
			bs[i] = bs[i + 1];
			bs[i + 1] = t;
		}
		return new String(bs, StandardCharsets.ISO_8859_1);
	}

	/** Reverses the client's encoding: ckEncode, then Base64. */
	public static String decode(String data) {
		return new String(Base64.getMimeDecoder().decode(ckEncode(data)), StandardCharsets.UTF_8);
	}

	/** The client's encoding of a text: Base64, then ckEncode. */
	public static String encode(String text) {
		return ckEncode(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
	}

	private void serve(HttpExchange ex) {
		synchronized (this) {
			while (net == Net.HOLD) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (net == Net.DOWN) {
				ex.close();
				return;
			}
		}
		String answer;
		int status = 200;
		try {
			Request req = new Request();
			req.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				parseForm(q, req.query);
			}
			req.body = read(ex.getRequestBody());
			String b = req.body.trim();
			if (b.startsWith("{")) {
				req.json = new JSONObject(b);
				String d = req.json.optString("data", null);
				if (d != null && !d.isEmpty()) {
					String plain = decode(d);
					if (plain.trim().startsWith("{")) {
						req.data = new JSONObject(plain);
					} else {
						parseForm(plain, req.form);
					}
				}
			} else if (!b.isEmpty()) {
				parseForm(b, req.form);
			}
			log.add(req.path + " " + (req.data != null ? req.data : req.form.isEmpty() ? b : req.form));
			Route r = routes.get(req.path);
			if (r == null) {
				status = 404;
				answer = "no route " + req.path;
			} else {
				answer = r.handle(req);
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e);
		}
		try {
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception ignored) {
		}
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		return bo.toString("UTF-8");
	}
}
