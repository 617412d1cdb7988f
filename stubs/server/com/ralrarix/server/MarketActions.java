/* Stand-in for the shop's server: market (牛栏, consignment) actions. */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MarketActions {
	static void register(ShopServer s) {
		// goods on sale in the region (empty names match all) whose name or code holds key, paged; plus the caller's seller state
		s.on("market/searchMarketList", r -> {
			JsonObject u = r.who(), m = u == null ? null : u.getAsJsonObject("market");
			String prov = r.str("province"), city = r.str("city"), area = r.str("area"), key = r.str("key");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonElement e : s.table("market")) {
				JsonObject g = e.getAsJsonObject();
				if (num(g, "status") == 2 && str(g, "provName").startsWith(prov) && str(g, "cityName").startsWith(city)
						&& str(g, "areaName").startsWith(area) && (str(g, "name").contains(key) || str(g, "autocode").contains(key))) hits.add(g);
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : page(hits, r.page())) {
				JsonObject g = pick(e.getAsJsonObject(), "id", "name", "price", "pic", "num", "stockNum", "autocode");
				g.addProperty("address", str(e.getAsJsonObject(), "cityName") + str(e.getAsJsonObject(), "areaName"));
				list.add(g);
			}
			return obj("num", hits.size(), "cartnum", s.cartNum(u), "marketUser", num(m, "marketUser"), "status", num(m, "status"),
					"submit", str(m, "submit"), "list", list, "info", hits.isEmpty() ? "" : prov + city + area);
		});
		// the seller application: reviewed by staff, so it waits (status 1) from today; none while one waits or was passed
		s.on("market/joinMarketUser", r -> {
			JsonObject u = r.user(), m = u == null ? null : u.getAsJsonObject("market");
			if (u == null) return null;
			if (num(m, "marketUser") == 1 || num(m, "status") == 1) return done(false);
			JsonObject a = r.obj("cattlepen").deepCopy();
			a.addProperty("status", 1);
			a.addProperty("marketUser", 0);
			a.addProperty("submit", today());
			u.add("market", a);
			return done(true);
		});
		// a consignment of a passed seller: where staff fetch the goods; it gets its goods once they are on sale
		s.on("market/newToSell", r -> {
			JsonObject u = r.user(), c = r.obj("cattlepen");
			if (u == null) return null;
			if (num(u.getAsJsonObject("market"), "marketUser") != 1) return done(false);
			JsonArray all = s.table("tosell");
			all.add(obj("id", newId(all, "id"), "userid", str(u, "userid"), "name", str(c, "name"), "phone", str(c, "phone"),
					"provName", str(c, "provname"), "cityName", str(c, "cityname").replace("\"\"", ""),
					"areaName", str(c, "areaname").replace("\"\"", ""), "address", str(c, "address"), "date", now(), "status", 1, "autos", new JsonArray()));
			return done(true);
		});
		// the seller's consignments (kind) and goods; flag 0 none sent, 1 none on sale yet, 2 goods on sale
		s.on("market/getToSellList", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			int kind = 0;
			for (JsonElement e : s.table("tosell")) if (str(e.getAsJsonObject(), "userid").equals(str(u, "userid"))) kind++;
			JsonArray autos = new JsonArray();
			for (JsonElement e : s.table("market")) {
				JsonObject g = e.getAsJsonObject();
				if (str(g, "userid").equals(str(u, "userid"))) autos.add(obj("id", str(g, "id"), "name", str(g, "name"), "autocode",
						str(g, "autocode"), "date", str(g, "date"), "num", num(g, "num"), "storeNum", num(g, "stockNum"), "pic", str(g, "pic")));
			}
			return obj("flag", kind == 0 ? 0 : autos.size() == 0 ? 1 : 2, "kind", kind, "autos", autos);
		});
	}
}
