/* Stand-in for the shop's server: cart and order actions. */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CartOrderActions {
	static void register(ShopServer s) {
		// the user's orders of tab type 1 to 3 (that order type) or 4 (done and cancelled), newest first, paged
		s.on("order/getOrderList", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonObject> hits = new ArrayList<>();
			for (JsonObject o : s.orders(str(u, "userid"))) {
				if (num(o, "type") == r.num("type") || r.num("type") == 4 && num(o, "type") == 5) hits.add(o);
			}
			JsonArray list = new JsonArray();
			for (JsonElement o : page(hits, r.page())) list.add(pick(o.getAsJsonObject(), "orderid", "total", "date", "canBack", "type", "autos"));
			return obj("num", hits.size(), "list", list);
		});
	}
}
