/*
 * Stand-in for the SDK's billing server (pay routes of the stand-in server); not the real service. It answers
 * unpaid: every account's COCO balance is 0, card orders get no valid signature (it holds no signing key) and a
 * wap order stays unpaid unless a test's own call marks it paid (markPaid).
 */
package standin.server;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in billing server's pay routes. */
public final class PayRoutes {

	/** The wap pay page, on the stand-in server's own port (StandInServer.start(18231)). */
	private static final String PAY_PAGE = "http://127.0.0.1:18231/wxpay?order_id=";
	/** Orders by id: uid, amount, payment_type. */
	private static final Map<String, JSONObject> orders = new HashMap<>();
	private static final Set<String> paid = new HashSet<>();
	private static String lastOrderId;

	static void register(StandInServer s) {
		synchronized (orders) {
			orders.clear();
			paid.clear();
			lastOrderId = null;
		}
		s.route("getpaylist", PayRoutes::payList);
		s.route("makepayment", PayRoutes::makePayment);
		s.route("paycoco", PayRoutes::payCoco);
		s.route("orderpush", PayRoutes::orderPush);
		s.route("querywxresult", PayRoutes::queryWxResult);
		s.route("wxpay", req -> {
			JSONObject order = order(req.query.get("order_id"));
			return order == null ? "订单不存在" : "微信支付（替身页面，不会扣款）：订单 " + order.getString("order_id")
					+ "，金额 " + order.getString("amount") + " 元";
		});
	}

	/** Marks an order paid, as the pay provider would after the user paid. Tests only. */
	public static void markPaid(String orderId) {
		synchronized (orders) {
			paid.add(orderId);
		}
	}

	/** The id of the newest order, or null. */
	public static String lastOrderId() {
		synchronized (orders) {
			return lastOrderId;
		}
	}

	private static JSONObject order(String id) {
		synchronized (orders) {
			return id == null ? null : orders.get(id);
		}
	}

	/** The client URL-encodes most request values. */
	private static String field(JSONObject data, String key) throws Exception {
		return URLDecoder.decode(data.optString(key), "UTF-8");
	}

	private static String refuse(int res, String msg) throws Exception {
		return StandInServer.reply(2, res, new JSONObject().put("msg", msg));
	}

	private static JSONObject card(String type, String name, String... denos) throws Exception {
		return new JSONObject().put("type", type).put("name", name).put("denos", new JSONArray(denos));
	}

	private static String payList(StandInServer.Request req) throws Exception {
		if (req.data == null || field(req.data, "user_id").isEmpty()) {
			return StandInServer.encode(refuse(2005, "请先登录"));
		}
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("type", "coco").put("name", "COCO币支付"));
		list.put(new JSONObject().put("type", "gamecard").put("name", "游戏点卡").put("cards", new JSONArray()
				.put(card("JUNNET", "骏网一卡通", "10", "30", "50", "100")).put(card("SNDACARD", "盛大卡", "10", "30", "50"))));
		list.put(new JSONObject().put("type", "smscard").put("name", "话费充值卡").put("cards", new JSONArray()
				.put(card("SZX", "移动充值卡", "10", "30", "50", "100")).put(card("UNICOM", "联通充值卡", "20", "30", "50"))));
		list.put(new JSONObject().put("type", "wxwap").put("name", "微信支付"));
		return StandInServer.encode(StandInServer.reply(0, 0, new JSONObject().put("balance", "0").put("list", list)));
	}

	private static String makePayment(StandInServer.Request req) throws Exception {
		JSONObject d = req.data;
		if (d == null || field(d, "user_id").isEmpty()) {
			return StandInServer.encode(refuse(2005, "请先登录"));
		}
		String type = field(d, "payment_type");
		boolean card = type.equals("prepaid_card");
		if (!card && !type.equals("coco") && !type.equals("wxwap")) {
			return StandInServer.encode(refuse(2008, "不支持的支付方式"));
		}
		if (card && (field(d, "cardnum").isEmpty() || field(d, "cardpass").isEmpty())) {
			return StandInServer.encode(refuse(2008, "卡号或卡密为空"));
		}
		JSONObject order = new JSONObject();
		synchronized (orders) {
			lastOrderId = String.format("CC%08d", orders.size() + 1);
			order.put("order_id", lastOrderId).put("uid", field(d, "user_id")).put("amount", field(d, "total_fee"))
					.put("payment_type", card ? field(d, "cardtype") : type);
			orders.put(lastOrderId, order);
		}
		JSONObject data = new JSONObject().put("order_id", order.getString("order_id"));
		if (type.equals("wxwap")) {
			data.put("pay_url", PAY_PAGE + order.getString("order_id"));
		} else if (card) {
			// A paid card order would carry the server's signature of rndstr; this one is not paid.
			data.put("sign", "").put("msg", "充值卡未通过验证，订单未支付");
		}
		return StandInServer.encode(StandInServer.reply(0, 0, data));
	}

	private static String payCoco(StandInServer.Request req) throws Exception {
		JSONObject order = order(req.form.get("29"));
		if (order == null) {
			return refuse(2008, "订单不存在");
		}
		// every balance is 0: it covers no payment, whatever its amount
		return refuse(2101, "COCO币余额不足");
	}

	private static String orderPush(StandInServer.Request req) throws Exception {
		String id = req.json == null ? null : StandInServer.decode(req.json.optString("order_id"));
		JSONObject order = order(id);
		if (order == null) {
			return refuse(2008, "订单不存在");
		}
		return StandInServer.reply(0, 0, null);
	}

	private static String queryWxResult(StandInServer.Request req) throws Exception {
		JSONObject order = req.data == null ? null : order(field(req.data, "order_id"));
		if (order == null) {
			return StandInServer.reply(2, 2008, new JSONObject().put("pay_result", "01").put("msg", "订单不存在"));
		}
		boolean isPaid;
		synchronized (orders) {
			isPaid = paid.contains(order.getString("order_id"));
		}
		if (isPaid) {
			return StandInServer.reply(0, 0, new JSONObject().put("pay_result", "00"));
		}
		return StandInServer.reply(0, 0, new JSONObject().put("pay_result", "01").put("msg", "订单未支付"));
	}
}
