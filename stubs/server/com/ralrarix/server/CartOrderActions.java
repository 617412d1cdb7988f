/* Stand-in for the shop's server: cart and checkout actions. */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CartOrderActions {
	static void register(ShopServer s) {
		// delivery options to the address's city (pickup ones only where the city has a pickup point, the area's (default)
		// one recommended), the user's invoices, garage name and points rule (100 points = 1 yuan)
		s.on("order/getDeliverInfo", r -> {
			JsonObject u = r.user(), c = s.db.getAsJsonObject("config"), take = null;
			if (u == null) return null;
			int best = -1;
			for (JsonElement e : s.table("takes")) {
				JsonObject t = e.getAsJsonObject();
				int rank = num(t, "cityId") != r.num("cityId") ? -1 : (num(t, "areaId") == r.num("areaId") ? 2 : 0) + num(t, "default");
				if (rank > best) {
					best = rank;
					take = t;
				}
			}
			JsonArray send = new JsonArray();
			for (JsonElement e : list(c, "send")) if (take != null || num(e.getAsJsonObject(), "type") % 2 == 1) send.add(e);
			JsonObject recom = take == null ? new JsonObject() : pick(take, "takeid", "address", "name", "phone");
			recom.addProperty("sendtype", 1);
			int fen = num(u, "fen");
			return obj("recom", recom, "send", send, "garageName", str(u, "garageName"), "bill", AddressActions.bills(u),
					"integral", obj("fenum", String.valueOf(fen), "percent", str(c, "fenPercent"), "worth", money(fen / 100.0)));
		});
	}
}
