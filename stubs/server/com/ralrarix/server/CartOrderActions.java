/* Stand-in for the shop's server: cart, checkout and payment actions (user carts, guest cart pricing, delivery and pickup,
 * orders made from cart lines with coupons and points, payment data; no payment ever arrives, so orders stay unpaid). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class CartOrderActions {
	/** Pieces a cart holds at most. */
	static final int FULL = 999;

	static void register(ShopServer s) {
		s.on("cart/getCart", r -> r.user() == null ? null : cart(s, list(r.user(), "cart")));
		// prices a guest's lines {id, num, actType, price}; actType 1 = at the 牛大推荐 price; nothing is stored
		s.on("cart/getNoLoginCart", r -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : r.list("goods")) {
				JsonObject g = e.getAsJsonObject();
				JsonObject[] w = rows(s, str(g, "id"));
				if (w != null) rows.add(obj("id", str(g, "id"), "buyNum", num(g, "num"), "actFlag", num(g, "actType") == 0 ? own(w) : num(g, "actType")));
			}
			return cart(s, rows);
		});
		// type 1 adds num pieces of id, type 4 puts id with num pieces in the place of line cartid (another spec);
		// both within the stock and FULL pieces in the whole cart. num = the pieces in the cart after.
		s.on("cart/setCart", r -> {
			JsonObject u = r.user();
			JsonObject[] w = rows(s, r.str("id"));
			if (u == null) return null;
			if (w == null || r.num("num") < 1) return done(false);
			JsonArray cart = list(u, "cart");
			boolean swap = r.num("type") == 4;
			JsonObject old = find(cart, "id", r.str("cartid")), line = find(cart, "id", r.str("id"));
			if (swap && old != null && old != line) cart.remove(old);
			if (line == null) {
				line = obj("id", r.str("id"), "buyNum", 0, "actFlag", r.num("actType") == 0 ? own(w) : r.num("actType"));
				cart.add(line);
			}
			int have = num(line, "buyNum"), want = swap ? r.num("num") : have + r.num("num");
			int n = Math.min(want, Math.min(stock(w), FULL - (s.cartNum(u) - have)));
			line.addProperty("buyNum", swap ? n : Math.max(have, n));
			if (num(line, "buyNum") <= 0) cart.remove(line);
			return obj("status", 1, "num", s.cartNum(u));
		});
		// sets line id to num pieces: refused below 1, and when it grows past the stock or past FULL in the cart
		s.on("cart/setaddCart", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonObject line = find(list(u, "cart"), "id", r.str("id"));
			JsonObject[] w = rows(s, r.str("id"));
			int n = r.num("num");
			boolean ok = line != null && w != null && n >= 1 && (n < num(line, "buyNum") || n <= stock(w) && s.cartNum(u) - num(line, "buyNum") + n <= FULL);
			if (ok) line.addProperty("buyNum", n);
			return obj("status", ok ? 1 : 0, "num", s.cartNum(u));
		});
		// goodsid = line ids joined with "|"
		s.on("cart/deleteCart", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<String> ids = Arrays.asList(r.str("goodsid").split("\\|"));
			JsonArray cart = list(u, "cart");
			for (int i = cart.size() - 1; i >= 0; i--) if (ids.contains(str(cart.get(i).getAsJsonObject(), "id"))) cart.remove(i);
			return done(true);
		});
		// delivery options with the area's default pickup point, the user's invoices, garage name and points rule
		s.on("order/getDeliverInfo", r -> {
			JsonObject u = r.user(), c = s.db.getAsJsonObject("config");
			if (u == null) return null;
			List<JsonObject> takes = takes(s, r.num("cityId"), r.num("areaId"));
			JsonObject t = takes.isEmpty() ? null : takes.get(0);
			return obj("send", list(c, "send"), "recom", obj("sendtype", 1, "takeid", str(t, "takeid"), "address", str(t, "address"),
					"name", str(t, "name"), "phone", str(t, "phone")), "garageName", str(u, "garageName"), "bill", list(u, "invoices"),
					"integral", obj("fenum", String.valueOf(num(u, "fen")), "percent", str(c, "fenPercent"), "worth", money(num(u, "fen") / 100.0)));
		});
		s.on("order/geTakeInfo", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject t : takes(s, r.num("cityid"), r.num("areaid"))) out.add(t);
			return obj("takeInfo", out);
		});
		// makes the order from the lines at the server's prices: payable = goods + delivery - supplier reduce - coupon
		// + 牛大推荐 goods - points (100 = 1 yuan, at most the points rule's share) + 牛栏 goods - seller reduce, each step not below 0;
		// the lines leave the cart, the coupon is used, the points and the stock are taken
		s.on("order/getOrderMealSubmitList", r -> {
			JsonObject u = r.user(), c = s.db.getAsJsonObject("config");
			if (u == null) return null;
			double gen = 0, cow = 0, pen = 0, sup = 0, sel = 0;
			JsonArray autos = new JsonArray();
			for (JsonElement e : r.list("autos")) {
				JsonObject a = e.getAsJsonObject(), l = line(s, str(a, "id"), num(a, "num"), num(a, "actFlag"));
				int f = num(a, "actFlag"), n = num(a, "num");
				if (l == null || n < 1 || n > num(l, "stockNum") || num(l, "type") == 1) return done(false);
				double v = dec(l, "price") * n;
				if (f == 1) cow += v;
				else if (f == 6 || f == 99) pen += v;
				else gen += v;
				sup += f == 5 ? v : 0;
				sel += f == 6 ? v : 0;
				autos.add(obj("id", str(l, "id"), "pic", str(l, "pic"), "autocode", str(l, "bKiteMark"), "item", str(l, "item"), "name", str(l, "name"),
						"num", n, "price", str(l, "price"), "status", 1, "source", f == 6 || f == 99 ? 2 : 1, "actFlag", f, "canCancelNum", n));
			}
			int type = r.num("type"), fen = r.num("fen");
			JsonObject send = find(list(c, "send"), "type", String.valueOf(type)), take = type % 2 == 0 ? s.find("takes", "takeid", r.str("takeid")) : null;
			JsonObject t = r.str("saleid").isEmpty() ? null : find(list(u, "tickets"), "id", r.str("saleid"));
			double fee = send == null ? 0 : dec(send, "cost"), supR = reduce(list(c, "suplierReduce"), sup), a = Math.max(0, gen + fee - supR), worth = 0;
			if (autos.size() == 0 || (type != -1 && send == null) || (type % 2 == 0 && take == null) || (!r.str("saleid").isEmpty()
					&& (t == null || !usable(t) || Math.max(0, gen - supR) < dec(t, "minPrice"))) || fen < 0 || fen > num(u, "fen")
					|| fen > Math.round((gen + cow + fee - supR) * dec(c, "fenPercent") * 100)) return done(false);
			if (t != null) {
				worth = Math.min(dec(t, "worth"), a);
				t.addProperty("status", 2);
			}
			double pay = Math.max(0, a - worth + cow - fen / 100.0) + Math.max(0, pen - reduce(list(c, "sellerReduce"), sel));
			String id = newId(s.table("orders"), "orderid");
			JsonObject o = obj("orderid", id, "userid", str(u, "userid"), "type", pay > 0 ? 1 : 2, "date", now(), "total", money(pay),
					"sum", money(gen + cow + pen), "discountWorth", money(supR + reduce(list(c, "sellerReduce"), sel)), "worth", money(worth),
					"fenworth", fen > 0 ? money(fen / 100.0) : "", "paytype", pay > 0 ? r.num("paytype") : 0, "remitIdentifyCode", "", "canBack", 0,
					"name", r.str("name"), "phone", r.str("phone"), "address", r.str("address"), "remark", r.str("remark"), "saletype", r.num("saletype"),
					"saleid", r.str("saleid"), "buse", r.num("buse"), "deliver", obj("type", type, "cost", money(fee), "descr", str(send, "descr"),
					"address", str(take, "address"), "name", str(take, "name"), "phone", str(take, "phone")), "autos", autos);
			JsonObject bill = r.num("buse") == 1 ? find(list(u, "invoices"), "billid", r.str("billid")) : null;
			if (bill != null) o.add("bill", pick(bill, "normal", "title", "idnumber", "address", "phone", "bank", "account"));
			s.table("orders").add(o);
			if (fen > 0) {
				u.addProperty("fen", num(u, "fen") - fen);
				list(u, "fenlog").add(obj("num", -fen, "path", "购物抵扣", "date", today(), "night", 0));
			}
			JsonArray cart = list(u, "cart");
			for (JsonElement e : autos) {
				JsonObject x = e.getAsJsonObject();
				for (JsonObject h : rows(s, str(x, "id"))) if (h != null && h.has("stockNum")) h.addProperty("stockNum", num(h, "stockNum") - num(x, "num"));
				JsonObject in = find(cart, "id", str(x, "id"));
				if (in != null) cart.remove(in);
			}
			return obj("status", 1, "orderid", id, "price", money(pay));
		});
		// records how an unpaid order is to be paid: 2 WeChat prepay fields, 3 a UnionPay trade number, 1 Alipay nothing (signed
		// on the phone), and the order stays unpaid until their money arrives; 5 bank transfer gets its transfer code and the
		// order goes on to shipping, where its detail shows the code (as the app's result screen and order detail expect)
		s.on("payment/getOrderPayInfo", r -> {
			JsonObject u = r.user(), o = null;
			if (u == null) return null;
			for (JsonObject x : s.orders(str(u, "userid"))) if (str(x, "orderid").equals(r.str("orderid"))) o = x;
			int pt = r.num("paytype");
			if (o == null || num(o, "type") != 1 || !Arrays.asList(1, 2, 3, 5).contains(pt)) return done(false);
			o.addProperty("paytype", pt);
			if (pt == 5) {
				o.addProperty("remitIdentifyCode", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
				o.addProperty("type", 2);
			}
			JsonObject d = redPacket(s, o, obj("status", 1, "remitIdentifyCode", pt == 5 ? str(o, "remitIdentifyCode") : ""));
			String nonce = UUID.randomUUID().toString().replace("-", "");
			if (pt == 2) {
				d.addProperty("prepay_id", "wx" + str(o, "orderid") + nonce.substring(0, 8));
				d.addProperty("nonceStr", nonce);
				d.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
				d.addProperty("sign", Integer.toHexString((str(d, "prepay_id") + nonce + str(d, "timeStamp")).hashCode()).toUpperCase());
			}
			if (pt == 3) d.addProperty("tn", str(o, "orderid") + nonce.substring(0, 8));
			return d;
		});
	}

	/** The rows a cart id names, {goods, its spec, 牛大推荐, 牛栏 goods} with the others null; null when it names nothing. */
	static JsonObject[] rows(ShopServer s, String id) {
		JsonObject rc = s.find("recoms", "id", id), m = s.find("market", "id", id);
		String gid = rc != null ? str(rc, "goods") : id;
		for (JsonElement e : s.table("goods")) {
			JsonObject g = e.getAsJsonObject(), sp = find(list(g, "specs"), "itemid", gid);
			if (sp != null || str(g, "id").equals(gid)) return new JsonObject[] {g, sp, rc, null};
		}
		return m == null ? null : new JsonObject[] {null, null, null, m};
	}

	/** The activity flag of what rows names: 99 牛栏, 1 牛大推荐, else the goods' own. */
	static int own(JsonObject[] w) { return w[3] != null ? 99 : w[2] != null ? 1 : num(w[0], "actFlag"); }

	static int stock(JsonObject[] w) { return num(w[1] != null ? w[1] : w[0] != null ? w[0] : w[3], "stockNum"); }

	/** A cart line (LINE) of buyNum pieces of id under actFlag (1 = at the 牛大推荐 price); null when id names nothing. */
	static JsonObject line(ShopServer s, String id, int buyNum, int actFlag) {
		JsonObject[] w = rows(s, id);
		if (w == null) return null;
		JsonObject g = w[0] != null ? w[0] : w[3], sp = w[1];
		JsonObject rc = actFlag != 1 || w[0] == null ? null : w[2] != null ? w[2] : s.find("recoms", "goods", str(g, "id"));
		String sale = str(g, "sale");
		JsonArray pics = sp == null ? new JsonArray() : list(sp, "pic");
		return obj("id", id, "name", str(rc != null ? rc : g, "name"), "buyNum", buyNum, "actFlag", actFlag, "stockNum", stock(w),
				"price", rc != null ? str(rc, "recomprice") : sp != null ? str(sp, "price") : sale.isEmpty() || sale.startsWith("-") ? str(g, "price") : sale,
				"bKiteMark", str(g, "autocode"), "pic", pics.size() > 0 ? pics.get(0).getAsString() : str(g, "pic"),
				"type", (w[3] != null ? num(g, "status") == 2 : num(g, "bexist") == 1) ? 0 : 1, "item", sp == null ? "" : GoodsActions.label(g, str(sp, "key")),
				"item_key", str(sp, "key"));
	}

	/** The reply of getCart and getNoLoginCart: the lines, self-run ones first and 牛栏 ones last, grouped by activity, and the spend-and-save levels. */
	static JsonObject cart(ShopServer s, JsonArray rows) {
		List<JsonObject> lines = new ArrayList<>();
		for (JsonElement e : rows) {
			JsonObject x = e.getAsJsonObject(), l = line(s, str(x, "id"), num(x, "buyNum"), num(x, "actFlag"));
			if (l != null) lines.add(l);
		}
		lines.sort(Comparator.comparingInt(l -> (num(l, "actFlag") == 6 || num(l, "actFlag") == 99 ? 1000 : 0) + num(l, "actFlag") % 100));
		JsonArray goods = new JsonArray();
		lines.forEach(goods::add);
		JsonObject c = s.db.getAsJsonObject("config");
		return obj("goods", goods, "suplierReduce", obj("level", list(c, "suplierReduce")), "sellerReduce", obj("level", list(c, "sellerReduce")));
	}

	/** The reduce of the highest level (sorted by min) that sum reaches; 0 below the first. */
	static double reduce(JsonArray levels, double sum) {
		double r = 0;
		for (JsonElement e : levels) if (sum >= dec(e.getAsJsonObject(), "min")) r = dec(e.getAsJsonObject(), "reduce");
		return r;
	}

	/** Pickup points of the area (when given), else of the city (when given), else all; defaults first. */
	static List<JsonObject> takes(ShopServer s, int city, int area) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.table("takes")) {
			JsonObject t = e.getAsJsonObject();
			if (area != 0 ? num(t, "areaId") == area : city == 0 || num(t, "cityId") == city) out.add(t);
		}
		out.sort(Comparator.comparingInt(t -> -num(t, "default")));
		return out;
	}

	static boolean usable(JsonObject t) { return num(t, "status") == 1 && str(t, "expireDt").compareTo(today()) >= 0; }

	/** Adds to reply d whether order o earns a red packet to share (sendRed), and the share page. */
	static JsonObject redPacket(ShopServer s, JsonObject o, JsonObject d) {
		JsonObject red = s.db.getAsJsonObject("config").getAsJsonObject("redPacket");
		d.addProperty("sendRed", dec(o, "total") >= dec(red, "min") ? 1 : 0);
		d.addProperty("shareh5", str(red, "shareh5"));
		return d;
	}

	static double dec(JsonObject o, String k) { return str(o, k).isEmpty() ? 0 : Double.parseDouble(str(o, k)); }
}
