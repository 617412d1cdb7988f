/* Stand-in for the shop's server: messages, and the actions of the screens that nothing starts (promotion list,
 * consignment detail, the filter screens' kinds, displacements and years). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MessageActions {
	static final String[] MSG_KEYS = {"id", "type", "desc", "date", "autosid"};

	static void register(ShopServer s) {
		// the user's unread messages, newest first
		s.on("msg/getNewMsg", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray msg = new JsonArray();
			for (JsonObject m : messages(u, 0)) msg.add(pick(m, MSG_KEYS));
			return obj("msg", msg);
		});
		// the user's read messages in six groups, type 1 to 6 in order
		s.on("msg/getHistoryMsg", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray list = new JsonArray();
			for (int t = 1; t <= 6; t++) {
				JsonArray msg = new JsonArray();
				for (JsonObject m : messages(u, 1)) if (num(m, "type") == t) msg.add(pick(m, MSG_KEYS));
				list.add(obj("type", t, "msg", msg));
			}
			return obj("list", list);
		});
		// all 1: every read message of the type; else the message id
		s.on("msg/DeleteMessage", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray all = list(u, "messages");
			int n = all.size();
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject m = all.get(i).getAsJsonObject();
				if (r.num("all") == 1 ? num(m, "read") == 1 && num(m, "type") == r.num("type") : str(m, "id").equals(r.str("id"))) all.remove(i);
			}
			return done(all.size() < n || r.num("all") == 1);
		});
		// one consignment of the user with its goods: stock (hnum), sold (snum), valid until
		s.on("market/getToSellDetail", r -> {
			JsonObject u = r.user(), t = s.find("tosell", "id", r.str("toSellId"));
			if (u == null || t == null || !str(t, "userid").equals(str(u, "userid"))) return null;
			JsonArray autos = new JsonArray();
			for (JsonElement id : list(t, "autos")) {
				JsonObject g = s.find("market", "id", id.getAsString());
				if (g != null) autos.add(obj("id", str(g, "id"), "autocode", str(g, "autocode"), "name", str(g, "name"),
						"hnum", num(g, "stockNum"), "snum", num(g, "num"), "date", str(g, "date"), "pic", str(g, "pic")));
			}
			JsonObject d = pick(t, "name", "phone", "provName", "cityName", "areaName", "address");
			d.add("autos", autos);
			return d;
		});
		// goods of the marketing activity tag, paged
		s.on("main/getSalesPromotionList", r -> {
			JsonObject a = s.find("activities", "tag", r.str("tag"));
			List<JsonObject> goods = new ArrayList<>();
			for (JsonElement id : list(a == null ? new JsonObject() : a, "goods")) {
				JsonObject g = s.find("goods", "id", id.getAsString());
				if (g != null) goods.add(pick(g, "id", "name", "price", "sale", "salename", "pic", "num", "stockNum", "autocode", "promotion", "type"));
			}
			return obj("sum", goods.size(), "list", page(goods, r.page()));
		});
		// part kinds of class type (1 accident, 2 general; others all), only recommended ones when hot is 1
		s.on("main/getKindInfo", r -> {
			JsonArray kind = new JsonArray();
			for (JsonElement e : s.table("kinds")) {
				JsonObject k = e.getAsJsonObject();
				if ((r.num("type") > 2 || r.num("type") < 1 || num(k, "type") == r.num("type")) && (r.num("hot") == 0 || num(k, "hot") == 1)) {
					kind.add(pick(k, "id", "name", "pic"));
				}
			}
			return obj("kind", kind);
		});
		// the filter screen of kind kindid: part brands with goods of it, its sub-kinds, its attribute filters
		s.on("main/getSelectInfo", r -> {
			String kindid = r.str("kindid");
			JsonObject top = null;
			for (JsonElement e : s.table("kinds")) {
				JsonObject k = e.getAsJsonObject();
				if (str(k, "id").equals(kindid) || find(list(k, "skind"), "id", kindid) != null) top = k;
			}
			JsonArray brands = new JsonArray(), kinds = new JsonArray();
			for (JsonElement b : s.table("brands")) {
				for (JsonElement e : s.table("goods")) {
					JsonObject g = e.getAsJsonObject();
					boolean of = kindid.isEmpty() ? r.num("type") < 1 || r.num("type") > 2 || num(g, "type") == r.num("type")
							: str(g, "kind").equals(kindid) || str(g, "skind").equals(kindid);
					if (of && str(g, "brand").equals(str(b.getAsJsonObject(), "id")) && brands.size() < 6) {
						brands.add(pick(b.getAsJsonObject(), "id", "name", "pic"));
						break;
					}
				}
			}
			if (top != null) {
				for (JsonElement e : list(top, "skind")) if (!str(e.getAsJsonObject(), "id").equals(kindid)) kinds.add(pick(e.getAsJsonObject(), "id", "name"));
			} else {
				for (JsonElement e : s.table("kinds")) {
					JsonObject k = e.getAsJsonObject();
					if (num(k, "type") == r.num("type")) kinds.add(obj("id", str(k, "id"), "name", str(k, "name"), "filter", filters(k)));
				}
			}
			return obj("carbrand", r.num("type") == 1 ? "车辆品牌" : "", "brand", obj("title", "品牌", "list", brands),
					"kind", obj("title", "品类", "list", kinds, "currentFilter", top == null ? new JsonArray() : filters(top)));
		});
		// displacements of series mrandid of car brand brandid ("0" = any)
		s.on("main/getCarOut", r -> obj("out", cars(s, r, 2)));
		// model years of brand, series and displacement ("0" = any)
		s.on("main/getCarYear", r -> obj("year", cars(s, r, 3)));
	}

	/** The user's messages read (1) or not (0), newest first. */
	static List<JsonObject> messages(JsonObject u, int read) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list(u, "messages")) if (num(e.getAsJsonObject(), "read") == read) out.add(e.getAsJsonObject());
		out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
		return out;
	}

	/** A kind's filters as {name, value:[{value}]}. */
	static JsonArray filters(JsonObject kind) {
		JsonArray out = new JsonArray();
		for (JsonElement f : list(kind, "filter")) {
			JsonArray value = new JsonArray();
			for (JsonElement v : list(f.getAsJsonObject(), "value")) value.add(obj("value", v.getAsString()));
			out.add(obj("name", str(f.getAsJsonObject(), "name"), "value", value));
		}
		return out;
	}

	/** {id, name} of the car tree's level 2 (outs) or 3 (years) below the brandid, mrandid, outid asked ("0" or "" = any). */
	static JsonArray cars(ShopServer s, Req r, int level) {
		JsonArray out = new JsonArray();
		String[] ids = {r.str("brandid"), r.str("mrandid"), r.str("outid")};
		for (JsonElement b : s.table("cars")) {
			if (!any(ids[0], b)) continue;
			for (JsonElement m : list(b.getAsJsonObject(), "models")) {
				if (!any(ids[1], m)) continue;
				for (JsonElement o : list(m.getAsJsonObject(), "outs")) {
					if (level == 2) out.add(pick(o.getAsJsonObject(), "id", "name"));
					else if (any(ids[2], o)) for (JsonElement y : list(o.getAsJsonObject(), "years")) out.add(pick(y.getAsJsonObject(), "id", "name"));
				}
			}
		}
		return out;
	}

	static boolean any(String id, JsonElement node) { return id.isEmpty() || id.equals("0") || id.equals(str(node.getAsJsonObject(), "id")); }
}
