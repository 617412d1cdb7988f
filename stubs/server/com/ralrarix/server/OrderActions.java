/* Stand-in for the shop's server: order and after-sale actions (order lists and detail, cancel, receipt, delete, returns, parts bought). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

class OrderActions {
	static void register(ShopServer s) {
		// tab 1..3 lists orders of that type, tab 4 the done and cancelled ones (4, 5); newest first, paged
		s.on("order/getOrderList", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			int tab = r.num("type");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject o : s.orders(str(u, "userid"))) if (num(o, "type") == tab || tab == 4 && num(o, "type") == 5) hits.add(o);
			JsonArray list = new JsonArray();
			for (JsonElement e : page(hits, r.page())) {
				JsonObject o = pick(e.getAsJsonObject(), "orderid", "total", "date", "canBack", "type");
				JsonArray autos = new JsonArray();
				for (JsonElement a : list(e.getAsJsonObject(), "autos")) {
					autos.add(pick(a.getAsJsonObject(), "id", "pic", "name", "autocode", "num", "canCancelNum", "price", "status"));
				}
				o.add("autos", autos);
				list.add(o);
			}
			return obj("num", hits.size(), "list", list);
		});
		s.on("order/getOrderDetail", r -> {
			JsonObject o = order(s, r);
			if (o == null) return null;
			JsonObject d = pick(o, "type", "total", "canBack", "name", "phone", "address", "sum", "discountWorth", "worth", "fenworth",
					"paytype", "remitIdentifyCode", "remark", "saletype", "buse", "marketUser", "deliver", "bill", "autos");
			d.addProperty("ordertime", str(o, "date"));
			if (Arrays.asList(2, 3, 4).contains(num(o, "type"))) CartOrderActions.redPacket(s, o, d); // paid
			return d;
		});
		// status 1 cancels an unpaid order (stock, ticket and points go back), 2 confirms the receipt of a shipped one
		s.on("order/reviseOrderStatus", r -> {
			JsonObject o = order(s, r), u = r.user();
			int status = r.num("status"), type = num(o, "type");
			if (o == null || !(status == 1 && type == 1 || status == 2 && type == 3)) return done(false);
			if (status == 1) {
				o.addProperty("type", 5);
				o.addProperty("reason", r.str("reason"));
				for (JsonElement a : list(o, "autos")) {
					JsonObject item = stockOf(s, str(a.getAsJsonObject(), "id"));
					if (item != null) item.addProperty("stockNum", num(item, "stockNum") + num(a.getAsJsonObject(), "num"));
				}
				JsonObject t = find(list(u, "tickets"), "id", str(o, "saleid"));
				if (t != null) t.addProperty("status", 1);
				if (!str(o, "fenworth").isEmpty() && !str(o, "fenworth").equals("-1")) {
					u.addProperty("fen", num(u, "fen") + Math.round(Float.parseFloat(str(o, "fenworth")) * 100));
				}
			} else {
				o.addProperty("type", 4);
				o.addProperty("canBack", 1);
				for (JsonElement a : list(o, "autos")) {
					a.getAsJsonObject().addProperty("status", 1);
					a.getAsJsonObject().addProperty("canCancelNum", num(a.getAsJsonObject(), "num"));
				}
			}
			return done(true);
		});
		// only finished orders whose lines have no return under way
		s.on("order/deleteOrder", r -> {
			JsonObject o = order(s, r);
			if (o == null || num(o, "type") < 4) return done(false);
			for (JsonElement a : list(o, "autos")) {
				int st = num(a.getAsJsonObject(), "status");
				if (st != 1 && st != 99 && st != 100) return done(false);
			}
			o.addProperty("deleted", 1);
			return done(true);
		});
		// a new return of num pieces of a line of a done order: at most what can still be returned
		s.on("order/submitCancelOrder", r -> {
			JsonObject o = order(s, r), line = o == null ? null : find(list(o, "autos"), "id", r.str("id"));
			int n = r.num("num");
			if (line == null || num(o, "type") != 4 || num(o, "canBack") != 1 || num(line, "status") != 1 || n < 1 || n > num(line, "canCancelNum")) {
				return done(false);
			}
			JsonObject ret = ret(s, r);
			if (ret == null) {
				ret = obj("orderid", str(o, "orderid"), "id", str(line, "id"), "userid", str(o, "userid"), "price", str(line, "price"));
				s.table("returns").add(ret);
			}
			fill(s, r, ret);
			ret.addProperty("date", now());
			line.addProperty("status", 2);
			line.addProperty("canCancelNum", num(line, "canCancelNum") - n);
			return done(true);
		});
		// changes a return still with customer service; the images sent replace the old ones
		s.on("order/editCancelOrder", r -> {
			JsonObject ret = ret(s, r), line = line(s, ret);
			int n = r.num("num");
			if (line == null || num(ret, "status") != 2 || n < 1 || n > num(line, "canCancelNum") + num(ret, "num")) return done(false);
			line.addProperty("canCancelNum", num(line, "canCancelNum") + num(ret, "num") - n);
			fill(s, r, ret);
			return done(true);
		});
		s.on("order/getCancelOrder", r -> {
			JsonObject ret = ret(s, r);
			if (ret == null) return null;
			JsonArray image = new JsonArray();
			for (JsonElement e : list(ret, "images")) image.add(obj("pic", e));
			JsonObject d = pick(ret, "type", "remark", "num", "price", "total");
			d.add("image", image);
			return d;
		});
		// the user's returns, newest first (id / orderid narrow the list when given)
		s.on("order/getCancelStatus", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.table("returns")) {
				JsonObject ret = e.getAsJsonObject(), line = line(s, ret);
				if (line == null || !str(ret, "userid").equals(str(u, "userid")) || !r.str("id").isEmpty() && !r.str("id").equals(str(ret, "id"))
						|| !r.str("orderid").isEmpty() && !r.str("orderid").equals(str(ret, "orderid"))) continue;
				JsonObject row = pick(line, "pic", "autocode", "name");
				row.add("id", ret.get("id"));
				row.add("orderno", ret.get("orderid"));
				row.addProperty("num", num(ret, "num"));
				row.addProperty("canCancelNum", num(line, "canCancelNum") + num(ret, "num"));
				row.addProperty("date", str(ret, "date"));
				row.addProperty("ctotal", str(ret, "total"));
				row.addProperty("status", num(ret, "status"));
				rows.add(row);
			}
			rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
			JsonArray list = new JsonArray();
			rows.forEach(list::add);
			return obj("list", list);
		});
		// type 3 withdraws an application (2 -> 1), 1 withdraws an approved return (3 -> 1), 2 sends the goods back (3 -> 4)
		s.on("order/reviseCancelStatus", r -> {
			JsonObject ret = ret(s, r), line = line(s, ret);
			int type = r.num("type"), st = num(ret, "status");
			if (line == null || !(type == 3 && st == 2 || type != 3 && st == 3) || type < 1 || type > 3) return null;
			int to = type == 2 ? 4 : 1;
			ret.addProperty("status", to);
			line.addProperty("status", to);
			if (to == 1) line.addProperty("canCancelNum", num(line, "canCancelNum") + num(ret, "num"));
			return new JsonObject();
		});
		// goods of the user's paid orders, grouped per order, newest first, paged by order
		s.on("order/getFormerAutoParts", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject o : s.orders(str(u, "userid"))) if (num(o, "type") >= 2 && num(o, "type") <= 4) hits.add(o);
			JsonArray info = new JsonArray();
			for (JsonElement e : page(hits, r.page())) {
				JsonArray autos = new JsonArray();
				for (JsonElement a : list(e.getAsJsonObject(), "autos")) {
					JsonObject g = goodsOf(s, str(a.getAsJsonObject(), "id"));
					autos.add(obj("id", g == null ? str(a.getAsJsonObject(), "id") : str(g, "id"), "name", str(a.getAsJsonObject(), "name"),
							"pic", str(a.getAsJsonObject(), "pic")));
				}
				info.add(obj("date", str(e.getAsJsonObject(), "date").substring(0, 10), "orderid", str(e.getAsJsonObject(), "orderid"), "autos", autos));
			}
			return obj("num", hits.size(), "cartnum", s.cartNum(u), "info", info);
		});
	}

	/** The logged-in user's order named by orderid (after the 30-minute auto-cancel); null otherwise. */
	static JsonObject order(ShopServer s, Req r) {
		JsonObject u = r.user();
		if (u == null) return null;
		for (JsonObject o : s.orders(str(u, "userid"))) if (str(o, "orderid").equals(r.str("orderid"))) return o;
		return null;
	}

	/** The logged-in user's return record of (orderid, id). */
	static JsonObject ret(ShopServer s, Req r) {
		JsonObject u = r.user();
		for (JsonElement e : s.table("returns")) {
			JsonObject x = e.getAsJsonObject();
			if (u != null && str(x, "userid").equals(str(u, "userid")) && str(x, "orderid").equals(r.str("orderid")) && str(x, "id").equals(r.str("id"))) return x;
		}
		return null;
	}

	/** The order line a return record is about. */
	static JsonObject line(ShopServer s, JsonObject ret) {
		JsonObject o = ret == null ? null : s.find("orders", "orderid", str(ret, "orderid"));
		return o == null ? null : find(list(o, "autos"), "id", str(ret, "id"));
	}

	/** Reason, remark, quantity, total and images of a return from the request; base64 pictures are stored, links kept. */
	static void fill(ShopServer s, Req r, JsonObject ret) {
		ret.addProperty("type", r.num("type"));
		ret.addProperty("remark", r.str("remark"));
		ret.addProperty("num", r.num("num"));
		ret.addProperty("total", r.str("total"));
		ret.addProperty("status", 2);
		JsonArray images = new JsonArray();
		for (JsonElement e : r.list("images")) {
			String pic = e.isJsonObject() ? str(e.getAsJsonObject(), "pic") : "";
			if (pic.startsWith("http")) images.add(pic);
			else if (!pic.isEmpty()) images.add(s.saveImage(Base64.getMimeDecoder().decode(pic), "jpg"));
		}
		ret.add("images", images);
	}

	/** The goods an order line's id names: the goods itself or the goods of a spec item. */
	static JsonObject goodsOf(ShopServer s, String id) {
		for (JsonElement e : s.table("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "id").equals(id) || find(list(g, "specs"), "itemid", id) != null) return g;
		}
		return null;
	}

	/** The row holding the stock of an order line's id: the spec item, else the goods. */
	static JsonObject stockOf(ShopServer s, String id) {
		JsonObject g = goodsOf(s, id), spec = g == null ? null : find(list(g, "specs"), "itemid", id);
		return spec != null ? spec : g;
	}
}
