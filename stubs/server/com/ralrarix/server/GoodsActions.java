/* Stand-in for the shop's server: goods actions (vehicles, kinds, brands, goods lists, search, detail, specs, gift packs). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class GoodsActions {
	/** Child lists of the car tree: brand -> models -> displacements -> years. */
	static final String[] LEVELS = {"models", "outs", "years"};

	static void register(ShopServer s) {
		// motorcycle brands: by letter (index) for the A-Z picker, flat (brand; hot 1 = recommended only) for the other pickers
		s.on("main/getCarBrand", r -> {
			TreeMap<String, JsonArray> groups = new TreeMap<>();
			JsonArray flat = new JsonArray();
			for (JsonElement e : s.table("cars")) {
				JsonObject c = e.getAsJsonObject(), b = pick(c, "id", "name", "pic");
				groups.computeIfAbsent(str(c, "letter"), k -> new JsonArray()).add(b);
				if (r.num("hot") != 1 || num(c, "hot") == 1) flat.add(b);
			}
			JsonArray index = new JsonArray();
			for (Map.Entry<String, JsonArray> g : groups.entrySet()) index.add(obj("name", g.getKey(), "brand", g.getValue()));
			return obj("index", index, "brand", flat);
		});
		s.on("main/getCarModel", r -> {
			JsonArray m = children(s, r.str("brandid"));
			return obj("model", m, "all", m);
		});
		s.on("main/getCarInfo", r -> obj("list", children(s, r.str("id"))));
		// displacement x year rows of model carid, narrowed to outid / yearid when given
		s.on("main/getCarYearOut", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement o : children(s, r.str("carid"))) {
				for (JsonElement y : children(s, str(o.getAsJsonObject(), "id"))) {
					if ((r.str("outid").isEmpty() || r.str("outid").equals(str(o.getAsJsonObject(), "id")))
							&& (r.str("yearid").isEmpty() || r.str("yearid").equals(str(y.getAsJsonObject(), "id")))) {
						list.add(obj("id", str(y.getAsJsonObject(), "id"), "out", str(o.getAsJsonObject(), "name"), "year", str(y.getAsJsonObject(), "name")));
					}
				}
			}
			return obj("list", list);
		});
		// part kinds of goods class type (0 = any; kind type 2 = accident kind, 1 = other), only kind shareid when given
		s.on("main/getAutoPartsKind", r -> {
			JsonArray fkind = new JsonArray();
			for (JsonElement e : s.table("kinds")) {
				JsonObject k = e.getAsJsonObject(), o = pick(k, "id", "name", "pic", "skind");
				if (r.num("type") != 0 && num(k, "type") != r.num("type") || !r.str("shareid").isEmpty() && !r.str("shareid").equals(str(k, "id"))) continue;
				o.addProperty("type", num(k, "type") == 1 ? 2 : 1);
				fkind.add(o);
			}
			return obj("fkind", fkind);
		});
		// part brands that have goods of class type (0 = any) and kind kindid / alias; hot 1 = recommended only
		s.on("main/getAutoPartsBrand", r -> {
			Set<String> have = new HashSet<>();
			for (JsonElement e : s.table("goods")) {
				JsonObject g = e.getAsJsonObject();
				if ((r.num("type") == 0 || num(g, "type") == r.num("type")) && kindOk(s, g, r.str("kindid"), r.str("alias"))) have.add(str(g, "brand"));
			}
			JsonArray fkind = new JsonArray();
			for (JsonElement e : s.table("brands")) {
				JsonObject b = e.getAsJsonObject();
				if (have.contains(str(b, "id")) && (r.num("hot") != 1 || num(b, "hot") == 1)) fkind.add(pick(b, "id", "name", "pic"));
			}
			return obj("fkind", fkind);
		});
		// goods by class, key, part brand name, vehicle names, kind / alias and filter values; porder 1/2 price up/down,
		// norder 1/2 sales down/up; paged, with the filters of the kind
		s.on("main/getAutoPartsList", r -> {
			List<JsonObject> hits = goods(s, r);
			Comparator<JsonObject> c = r.num("porder") > 0 ? Comparator.comparingDouble(g -> Double.parseDouble(str(g, "sale")))
					: r.num("norder") > 0 ? Comparator.comparingInt(g -> num(g, "num")) : null;
			if (c != null) hits.sort(r.num("porder") == 2 || r.num("norder") == 1 ? c.reversed() : c);
			JsonObject d = page(s, r, hits);
			d.add("filter", filter(s, r.str("kindid"), r.str("alias")));
			return d;
		});
		// the goods of a banner's sale, paged
		s.on("main/getSaleAutoList", r -> {
			JsonObject b = s.find("banners", "bannerId", r.str("bannerid"));
			List<JsonObject> hits = new ArrayList<>();
			for (JsonElement id : list(b == null ? new JsonObject() : b, "goods")) hits.add(s.find("goods", "id", id.getAsString()));
			JsonObject d = page(s, r, hits);
			d.addProperty("title", str(b, "title"));
			return d;
		});
		// hot search words of type 1 (goods) or 2 (articles)
		s.on("main/getHotWord", r -> {
			JsonArray hot = new JsonArray();
			for (JsonElement w : list(s.db.getAsJsonObject("hotwords"), r.str("type"))) hot.add(obj("name", w.getAsString()));
			return obj("hot", hot);
		});
		// how many accident (type 1) and general (type 2) goods the key finds
		s.on("main/getAutoPartsNum", r -> {
			int[] n = new int[4];
			for (JsonElement e : s.table("goods")) if (found(e.getAsJsonObject(), r.str("key"))) n[num(e.getAsJsonObject(), "type")]++;
			return obj("accidentNum", n[1], "fullNum", n[2]);
		});
		// goods detail (goodsid may be a variant or gift pack id): stock, prices, images, H5 links, specs
		s.on("main/getAutoPartsDetail", r -> {
			JsonObject g = goodsOf(s, r.str("goodsid"));
			if (g == null) return null;
			JsonObject d = pick(g, "name", "salename", "autocode", "sendpos", "sale", "price", "bexist");
			JsonArray image = new JsonArray();
			for (JsonElement p : list(g, "image")) image.add(obj("pic", p.getAsString()));
			JsonArray h5 = new JsonArray();
			for (String u : new String[] {"page/fit.htm", "page/help.htm?id=buyprocess", "page/help.htm?id=service"}) h5.add(obj("url", u));
			d.add("image", image);
			d.add("h5", h5);
			d.addProperty("num", num(g, "stockNum"));
			d.addProperty("bsale", num(g, "promotion"));
			d.addProperty("shareimg", str(g, "pic"));
			d.addProperty("cartnum", s.cartNum(r.who()));
			specs(g, d);
			return d;
		});
		// parameter rows of goods goodsid; a variant adds its spec values
		s.on("main/getAutoPartsParas", r -> {
			JsonObject g = goodsOf(s, r.str("goodsid"));
			if (g == null) return null;
			JsonArray base = list(g, "base").deepCopy();
			JsonObject v = find(list(g, "specs"), "itemid", r.str("goodsid"));
			if (v != null) for (String p : label(g, str(v, "key")).split(";")) base.add(obj("name", p.split(":")[0], "value", p.split(":")[1]));
			return obj("base", base, "other", list(g, "other"));
		});
		s.on("main/getAutoPartsItems", r -> {
			JsonObject g = goodsOf(s, r.str("goodsid")), d = new JsonObject();
			if (g == null) return null;
			specs(g, d);
			return d;
		});
		// a gift pack with its limits and what this user bought of it (all / today); errcode when it can't be bought
		s.on("main/getRecomDetail", r -> {
			JsonObject c = s.find("recoms", "id", r.str("id")), u = r.who();
			if (c == null) return null;
			int have = 0, day = 0;
			for (JsonObject o : u == null ? new ArrayList<JsonObject>() : s.orders(str(u, "userid"))) {
				for (JsonElement e : list(o, "autos")) {
					JsonObject x = e.getAsJsonObject();
					if (num(o, "type") == 5 || num(x, "actFlag") != 1 || !str(x, "id").equals(str(c, "id")) && !str(x, "id").equals(str(c, "goods"))) continue;
					have += num(x, "num");
					if (str(o, "date").startsWith(today())) day += num(x, "num");
				}
			}
			int most = num(c, "mostnum"), mostDay = num(c, "mostnum_day");
			int err = num(c, "recomnum") <= 0 ? -10 : today().compareTo(str(c, "sDate")) < 0 || today().compareTo(str(c, "eDate")) > 0 ? -15
					: most != -1 && have >= most ? -30 : mostDay != -1 && day >= mostDay ? -60 : 0;
			JsonObject d = pick(c, "title", "name", "content", "pic", "autocode", "detailurl", "shareurl", "sharetitle", "price", "recomprice",
					"needCost", "info", "type", "everynum", "mostnum", "mostnum_day", "recomnum");
			JsonObject g = s.find("goods", "id", str(c, "goods"));
			d.addProperty("buy", err == 0 ? 1 : 0);
			d.addProperty("errcode", err);
			d.addProperty("error", err == 0 ? "" : "该商品暂时不能购买");
			d.addProperty("havenum", have);
			d.addProperty("have_buy_num", day);
			d.addProperty("connectid", num(g, "id"));
			d.addProperty("connectnum", num(g, "stockNum"));
			d.addProperty("cartnum", s.cartNum(u));
			return d;
		});
	}

	/** The children of car-tree node id ({id, name} rows), [] when it has none. */
	static JsonArray children(ShopServer s, String id) {
		JsonObject n = node(s.table("cars"), 0, id);
		JsonArray out = new JsonArray();
		for (String k : LEVELS) if (n != null && n.has(k)) for (JsonElement c : n.getAsJsonArray(k)) out.add(pick(c.getAsJsonObject(), "id", "name"));
		return out;
	}

	static JsonObject node(JsonArray rows, int level, String id) {
		for (JsonElement e : rows) {
			JsonObject n = e.getAsJsonObject();
			JsonObject f = str(n, "id").equals(id) ? n : level < 3 && n.has(LEVELS[level]) ? node(n.getAsJsonArray(LEVELS[level]), level + 1, id) : null;
			if (f != null) return f;
		}
		return null;
	}

	/** Each year id of the car tree with its names: brand, model, displacement, year. */
	static Map<String, String[]> years(ShopServer s) {
		Map<String, String[]> m = new HashMap<>();
		for (JsonElement b : s.table("cars")) {
			for (JsonElement md : list(b.getAsJsonObject(), "models")) {
				for (JsonElement o : list(md.getAsJsonObject(), "outs")) {
					for (JsonElement y : list(o.getAsJsonObject(), "years")) {
						m.put(str(y.getAsJsonObject(), "id"), new String[] {str(b.getAsJsonObject(), "name"), str(md.getAsJsonObject(), "name"),
								str(o.getAsJsonObject(), "name"), str(y.getAsJsonObject(), "name")});
					}
				}
			}
		}
		return m;
	}

	static boolean found(JsonObject g, String key) { return str(g, "name").contains(key) || str(g, "autocode").contains(key); }

	/** Whether goods g is of kind or sub-kind kindid ("" = any) and of alias "kind-subkind" ("kind-更多" = the whole kind; "" = any). */
	static boolean kindOk(ShopServer s, JsonObject g, String kindid, String alias) {
		if (!kindid.isEmpty() && !kindid.equals(str(g, "kind")) && !kindid.equals(str(g, "skind"))) return false;
		String[] a = alias.split("-", 2);
		JsonObject k = s.find("kinds", "id", str(g, "kind")), sk = find(list(k, "skind"), "id", str(g, "skind"));
		return alias.isEmpty() || str(k, "name").equals(a[0]) && (a.length < 2 || a[1].equals("更多") || str(sk, "name").equals(a[1]));
	}

	/** The goods of a getAutoPartsList request, in seed order. */
	static List<JsonObject> goods(ShopServer s, Req r) {
		Map<String, String[]> years = years(s);
		String[] car = {r.str("carbrand"), r.str("carseries"), r.str("carout"), r.str("caryear")};
		Set<String> filters = new HashSet<>(); // only filter values of the kind asked for count
		for (JsonElement f : filter(s, r.str("kindid"), r.str("alias"))) filters.add(str(f.getAsJsonObject(), "name"));
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement e : s.table("goods")) {
			JsonObject g = e.getAsJsonObject(), b = s.find("brands", "id", str(g, "brand"));
			boolean ok = (r.num("type") == 0 || num(g, "type") == r.num("type")) && found(g, r.str("key"))
					&& (r.str("brand").isEmpty() || r.str("brand").equals(str(b, "name"))) && kindOk(s, g, r.str("kindid"), r.str("alias"));
			for (JsonElement p : r.list("para")) {
				String name = str(p.getAsJsonObject(), "name");
				ok &= !filters.contains(name) || str(g.getAsJsonObject("para"), name).equals(str(p.getAsJsonObject(), "value"));
			}
			if (ok && !String.join("", car).isEmpty()) {
				boolean fit = false;
				for (JsonElement y : list(g, "cars")) {
					String[] path = years.get(y.getAsString());
					boolean f = path != null;
					for (int i = 0; f && i < 4; i++) f = car[i].isEmpty() || car[i].equals(path[i]);
					fit |= f;
				}
				ok = fit;
			}
			if (ok) hits.add(g);
		}
		return hits;
	}

	/** One page of goods rows (GOODS-ITEM) with the total and the caller's cart count. */
	static JsonObject page(ShopServer s, Req r, List<JsonObject> hits) {
		JsonArray list = new JsonArray();
		for (JsonElement g : ShopServer.page(hits, r.page())) {
			list.add(pick(g.getAsJsonObject(), "id", "name", "price", "sale", "salename", "pic", "num", "stockNum", "autocode", "promotion", "type"));
		}
		return obj("sum", hits.size(), "list", list, "cartnum", s.cartNum(r.who()));
	}

	/** The filters ({name, value: [{value}]}) of the kind that kindid (a kind or sub-kind) or the alias names. */
	static JsonArray filter(ShopServer s, String kindid, String alias) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table("kinds")) {
			JsonObject k = e.getAsJsonObject();
			boolean of = kindid.isEmpty() ? !alias.isEmpty() && alias.split("-")[0].equals(str(k, "name"))
					: kindid.equals(str(k, "id")) || find(list(k, "skind"), "id", kindid) != null;
			for (JsonElement f : of ? list(k, "filter") : new JsonArray()) {
				JsonArray v = new JsonArray();
				for (JsonElement x : list(f.getAsJsonObject(), "value")) v.add(obj("value", x.getAsString()));
				out.add(obj("name", str(f.getAsJsonObject(), "name"), "value", v));
			}
		}
		return out;
	}

	/** The goods of id: a goods id, one of its variant ids or a gift pack id; null when none. */
	static JsonObject goodsOf(ShopServer s, String id) {
		JsonObject rec = s.find("recoms", "id", id);
		for (JsonElement e : s.table("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "id").equals(rec == null ? id : str(rec, "goods")) || find(list(g, "specs"), "itemid", id) != null) return g;
		}
		return null;
	}

	/** Puts the spec groups (items) and variants (items_value, keyed by their values joined by "-@-") of g into d;
	 * the first variant in stock is preselected (item, item_key). */
	static void specs(JsonObject g, JsonObject d) {
		JsonObject values = new JsonObject();
		String key = "";
		for (JsonElement e : list(g, "specs")) {
			JsonObject v = e.getAsJsonObject();
			boolean first = key.isEmpty() && num(v, "stockNum") > 0;
			if (first) key = str(v, "key");
			values.add(str(v, "key"), obj("itemid", str(v, "itemid"), "num", num(v, "stockNum"), "name", str(g, "name") + " " + str(v, "key").replace("-@-", " "),
					"pic", v.get("pic"), "price", str(v, "price"), "select", first ? 1 : 0));
		}
		d.add("items", list(g, "items"));
		d.add("items_value", values);
		d.addProperty("item", key.isEmpty() ? "" : label(g, key));
		d.addProperty("item_key", key);
	}

	/** "name:value;name:value" of a variant key. */
	static String label(JsonObject g, String key) {
		String[] v = key.split("-@-");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < v.length && i < list(g, "items").size(); i++) out.add(str(list(g, "items").get(i).getAsJsonObject(), "name") + ":" + v[i]);
		return String.join(";", out);
	}

	/** The vehicle-fit page (page/fit.htm?itemid=...) of goods or variant itemid: the vehicles it fits; null when unknown. */
	static JsonObject fit(ShopServer s, String q) {
		JsonObject g = goodsOf(s, q == null ? "" : q.replaceFirst("^itemid=", ""));
		if (g == null) return null;
		List<String> rows = new ArrayList<>();
		Map<String, String[]> years = years(s);
		for (JsonElement y : list(g, "cars")) if (years.containsKey(y.getAsString())) rows.add(String.join(" ", years.get(y.getAsString())));
		return obj("title", "适配车型", "content", rows.isEmpty() ? "通用" : String.join("，", rows));
	}
}
