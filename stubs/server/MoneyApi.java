/*
 * Imitates the app's money routes with Alipay and WeChat Pay in a plain form. Orders are marked
 * paid by the notify routes from the order id alone, with no signature, trade status or amount
 * checked. Real Alipay and WeChat Pay notifications are signed and carry the trade's status.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * The stand-in server's paths for the money jobs: the shop's price list (data.json "shop"),
 * exchanging diamonds (crystal) for gold, and orders paid through Alipay or WeChat Pay. An order is
 * credited only once, when it is ended after the payment stand-in reported it paid
 * (/cav/pay/notify/alipay or /cav/pay/notify/tencent, as the payment services notify a merchant).
 */
class MoneyApi {

	static void register(final FunsServer s) {
		final Store st = s.store;
		s.route("/cav/shop/list", p -> FunsServer.ok(st.data.getJSONArray("shop")));
		s.route("/cav/pay/exchange", p -> {
			JSONObject user = st.user(p.get("uid"));
			JSONObject product = product(st, p.get("pid"));
			if (user == null) {
				return FunsServer.fail(401, "请先登录");
			}
			if (product == null || product.getString("typeId").equals("1")) {
				return FunsServer.fail(3002, "商品不存在");
			}
			int price = product.getInt("price");
			if (user.optInt("crystal") < price) {
				return FunsServer.fail(3001, "福袋不足");
			}
			user.put("crystal", user.optInt("crystal") - price);
			user.put("gold", user.optInt("gold") + product.getInt("count"));
			return FunsServer.ok(balance(user));
		});
		s.route("/cav/pay/begin/alipay", p -> {
			JSONObject order = begin(st, p, "alipay");
			if (order == null) {
				return FunsServer.fail(3002, "商品不存在");
			}
			String biz = new JSONObject().put("out_trade_no", order.getString("id"))
					.put("total_amount", order.getString("money")).put("subject", order.getString("subject")).toString();
			// The order string carries no sign or sign_type. Alipay's app payment expects both in
			// a real order string.
			return FunsServer.ok("app_id=funs&biz_content=" + URLEncoder.encode(biz, "UTF-8")
					+ "&method=alipay.trade.app.pay&notify_url=" + URLEncoder.encode(s.url() + "/cav/pay/notify/alipay", "UTF-8"));
		});
		s.route("/cav/pay/begin/tencent", p -> {
			JSONObject order = begin(st, p, "tencent");
			if (order == null) {
				return FunsServer.fail(3002, "商品不存在");
			}
			// The sign is empty here. WeChat Pay's app call needs these parameters signed with the
			// merchant's key.
			return FunsServer.ok(new JSONObject().put("appid", "funs").put("partnerid", "funs")
					.put("prepayid", "wx" + order.getString("id")).put("noncestr", st.newId())
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("package", "Sign=WXPay").put("sign", "").put("out_trade_no", order.getString("id")));
		});
		// RechargeActivity's pay(): an order paid through "by", answered by its id, and its end
		s.route("/cav/pay/begin", p -> {
			JSONObject order = begin(st, p, p.get("by"));
			return order == null ? FunsServer.fail(3002, "商品不存在") : FunsServer.ok(order.getString("id"));
		});
		s.route("/cav/pay/end", p -> end(st, p.get("uid"), p.get("oid")));
		// Any known order id is marked paid, including repeated calls, with nothing read but
		// out_trade_no.
		s.route("/cav/pay/notify/alipay", p -> paid(st, p.get("out_trade_no")));
		s.route("/cav/pay/notify/tencent", p -> paid(st, p.get("out_trade_no")));
		s.route("/cav/pay/end/alipay", p -> end(st, p.get("uid"),
				new JSONObject(p.get("dat")).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no")));
		s.route("/cav/pay/end/tencent", p -> end(st, p.get("uid"), p.get("oid")));
		s.route("/cav/pay/logs", p -> {
			JSONObject user = st.user(p.get("uid"));
			if (user == null) {
				return FunsServer.fail(401, "请先登录");
			}
			int page = Math.max(1, Integer.parseInt(p.containsKey("page") ? p.get("page") : "1"));
			List<JSONObject> orders = st.rows("orders");
			JSONArray list = new JSONArray();
			for (int i = orders.size() - 1, n = 0; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.getString("userId").equals(user.getString("id")) && n++ >= (page - 1) * 10 && list.length() < 10) {
					list.put(new JSONObject().put("productId", o.getString("productId")).put("money", o.getString("money"))
							.put("targetValue", o.getString("targetValue")).put("beginTime", o.getString("beginTime"))
							.put("endTime", o.getString("endTime")));
				}
			}
			return FunsServer.ok(new JSONObject().put("list", list));
		});
		// TestActivity's sign check: an order string for a test order of 0.01 with no user
		s.route("/cav/alipay/sign", p -> {
			String biz = new JSONObject().put("out_trade_no", st.newId()).put("total_amount", "0.01").put("subject", "test").toString();
			return FunsServer.ok("app_id=funs&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&method=alipay.trade.app.pay");
		});
	}

	private static JSONObject product(Store st, String pid) throws Exception {
		JSONArray shop = st.data.getJSONArray("shop");
		for (int i = 0; i < shop.length(); i++) {
			if (shop.getJSONObject(i).getString("productId").equals(pid)) {
				return shop.getJSONObject(i);
			}
		}
		return null;
	}

	/** A new unpaid order of a diamond product for the user, or null. */
	private static JSONObject begin(Store st, java.util.Map<String, String> p, String by) throws Exception {
		JSONObject user = st.user(p.get("uid"));
		JSONObject product = product(st, p.get("pid"));
		if (user == null || product == null || !product.getString("typeId").equals("1")) {
			return null;
		}
		return st.insert("orders", new JSONObject().put("userId", user.getString("id")).put("by", by)
				.put("productId", product.getString("productId")).put("money", product.getString("price"))
				.put("targetValue", product.getString("count")).put("subject", product.getString("count") + product.getString("detail"))
				.put("beginTime", GroupApi.now()).put("endTime", "").put("paid", false));
	}

	private static JSONObject paid(Store st, String orderId) throws Exception {
		JSONObject order = orderId == null ? null : st.table("orders").get(orderId);
		if (order == null) {
			return FunsServer.fail(3003, "订单不存在");
		}
		order.put("paid", true);
		return FunsServer.ok(null);
	}

	/** Credits a paid order of the user's once and answers the new balances. */
	private static JSONObject end(Store st, String uid, String orderId) throws Exception {
		JSONObject user = st.user(uid);
		JSONObject order = orderId == null ? null : st.table("orders").get(orderId);
		if (user == null || order == null || !order.getString("userId").equals(user.getString("id"))) {
			return FunsServer.fail(3003, "订单不存在");
		}
		if (!order.getBoolean("paid")) {
			return FunsServer.fail(3004, "订单未支付");
		}
		if (!order.getString("endTime").isEmpty()) {
			return FunsServer.fail(3005, "订单已完成");
		}
		order.put("endTime", GroupApi.now());
		user.put("crystal", user.optInt("crystal") + order.getInt("targetValue"));
		return FunsServer.ok(balance(user));
	}

	private static JSONObject balance(JSONObject user) throws Exception {
		return new JSONObject().put("crystal", user.optInt("crystal")).put("gold", user.optInt("gold"));
	}
}
