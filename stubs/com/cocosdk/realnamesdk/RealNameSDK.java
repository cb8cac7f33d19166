/*
 * Stand-in for the real-name (anti-addiction) SDK the channel adapter links against; not the real
 * library. It asks the stand-in server's real-name records (stubs/standin/server/RealNameRoutes)
 * over HTTP, off the main thread, and answers on the main looper.
 */
package com.cocosdk.realnamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cocosdk.realnamesdk.utils.RealNameLog;
import com.valnetec.sdkmodel.http.CCBaseSDKResponseHandler;
import com.valnetec.sdkmodel.http.CCHttpURLs;
import com.valnetec.sdkmodel.http.CCSDKHttpEnginer;
import com.valnetec.sdkmodel.http.CCSDKHttpPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RealNameSDK {

	/** 0 ok, 208 needs certification, 399 minor or blocked, 401 log in again; -1 no answer. */
	public interface IRealNameSDKInitListener {
		void onComplete(int code, String msg);
	}

	/** Heartbeat interval while a reported login is in the foreground. */
	public static final long HEARTBEAT_MS = 60 * 1000;

	private static RealNameSDK instance;
	private static RealNameSDKListener sListener;
	private static String sUid;
	private static String sSession;
	private static boolean sStarted = true;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final Runnable sBeat = new Runnable() {
		@Override
		public void run() {
			heartBeat();
		}
	};

	public static RealNameSDK getInstance() {
		if (instance == null) {
			instance = new RealNameSDK();
		}
		return instance;
	}

	public void RealNameSDKListener(RealNameSDKListener listener) {
		sListener = listener;
	}

	public static void RealNameSDKInit(Activity activity, String gameid, String cid, String uid, boolean guest,
			boolean show, final IRealNameSDKInitListener listener) {
		post("realname/init", new Reply() {
			@Override
			public void on(JSONObject reply) {
				listener.onComplete(reply.optInt("code", -1), reply.optString("msg"));
			}
		}, "uid", uid, "gameid", gameid, "cid", cid, "guest", guest ? "1" : "0");
	}

	/** Opens a real-name session for uid on the server and starts its heartbeat. */
	public static void RealNameSDKReportLogin(Activity activity, final String uid, boolean guest, String ckid) {
		post("realname/login", new Reply() {
			@Override
			public void on(JSONObject reply) {
				if (reply.optInt("code", -1) == 0) {
					sUid = uid;
					sSession = reply.optString("session");
					schedule();
				}
			}
		}, "uid", uid, "guest", guest ? "1" : "0", "ckid", ckid);
	}

	public static void RealNameSDKReportLogout(Activity activity, String uid, boolean guest, String ckid) {
		String session = "";
		if (uid != null && uid.equals(sUid)) {
			session = sSession;
			stopSession();
		}
		post("realname/logout", null, "uid", uid, "session", session);
	}

	public static void onStartRealName(Activity activity) {
		sStarted = true;
		schedule();
	}

	public static void onStopRealName(Activity activity) {
		sStarted = false;
		sHandler.removeCallbacks(sBeat);
	}

	public static void onDestroyRealName(Activity activity) {
		stopSession();
	}

	private static void stopSession() {
		sHandler.removeCallbacks(sBeat);
		sUid = null;
		sSession = null;
	}

	private static void schedule() {
		sHandler.removeCallbacks(sBeat);
		if (sSession != null && sStarted) {
			sHandler.postDelayed(sBeat, HEARTBEAT_MS);
		}
	}

	private static void heartBeat() {
		final String session = sSession;
		post("realname/heartbeat", new Reply() {
			@Override
			public void on(JSONObject reply) {
				if (session == null || !session.equals(sSession)) {
					return;
				}
				int code = reply.optInt("code", -1);
				// A refused session ends here; the listener decides what the game does.
				if (code == 0 || code == -1) {
					schedule();
				} else {
					stopSession();
				}
				if (sListener != null) {
					sListener.RealNameSDKHeartBeatCallBack(code, reply.optString("msg"));
				}
			}
		}, "uid", sUid, "session", session);
	}

	interface Reply {
		void on(JSONObject reply);
	}

	/** A form post to the server's real-name route; a failed request answers {"code":-1}. */
	static void post(String route, final Reply reply, String... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1] == null ? "" : params[i + 1]));
		}
		CCSDKHttpEnginer.sendNetworkRequest(new CCSDKHttpPost(CCHttpURLs.base() + route, pairs),
				new CCBaseSDKResponseHandler() {
					@Override
					public void onCallBack(int returnCode, String returnMessage) {
						RealNameLog.d(returnCode + " " + returnMessage);
						JSONObject json;
						try {
							json = new JSONObject(returnCode == 0 ? returnMessage : "{\"code\":-1}");
						} catch (Exception e) {
							json = new JSONObject();
						}
						if (reply != null) {
							reply.on(json);
						}
					}
				});
	}
}
