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
	}
}
