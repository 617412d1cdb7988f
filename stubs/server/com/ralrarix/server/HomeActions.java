/* Stand-in for the shop's server: home page actions (home data, splash advert, regions, category tiles). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeActions {
	static void register(ShopServer s) {
		// home data; issues the device key pushindex when the app has none
		s.on("main/getMain", r -> {
			JsonObject c = s.db.getAsJsonObject("config"), home = s.db.getAsJsonObject("home"), u = r.who();
			JsonObject dev = s.device(r.str("pushindex"));
			if (!r.str("pushid").isEmpty()) dev.addProperty("pushid", r.str("pushid"));
			JsonObject d = obj("pushindex", str(dev, "pushindex"), "bsign", signed(u), "cartnum", s.cartNum(u), "url", str(c, "apk"),
					"new", str(c, "new"), "update", num(c, "update"), "content", str(c, "content"), "agreement", str(c, "agreement"),
					"force", num(c, "force"), "forceversion", str(c, "forceversion"));
			if (c.has("sale")) d.add("sale", c.get("sale"));
			for (String k : new String[] {"recommend", "module", "recomKind", "recomCar"}) d.add(k, list(home, k));
			JsonArray banner = new JsonArray();
			for (JsonElement b : s.table("banners")) banner.add(pick(b.getAsJsonObject(), "id", "bannerId", "pic", "type", "h5", "title"));
			d.add("banner", banner);
			return d;
		});
		s.on("main/getAdvert", r -> {
			JsonObject c = s.db.getAsJsonObject("config");
			return c.has("advert") ? c.get("advert") : new JsonObject();
		});
		// level 1 provinces, 2 cities of province id, 3 areas of city id
		s.on("main/getCityList", r -> {
			int level = r.num("level");
			String id = r.str("id");
			JsonArray info = new JsonArray();
			for (JsonElement p : s.table("regions")) {
				JsonObject po = p.getAsJsonObject();
				if (level == 1) {
					info.add(pick(po, "id", "name"));
					continue;
				}
				for (JsonElement ci : list(po, "cities")) {
					JsonObject co = ci.getAsJsonObject();
					if (level == 2 && str(po, "id").equals(id)) info.add(pick(co, "id", "name"));
					if (level == 3 && str(co, "id").equals(id)) for (JsonElement a : list(co, "areas")) info.add(pick(a.getAsJsonObject(), "id", "name"));
				}
			}
			return obj("level", String.valueOf(level), "info", info);
		});
		// category tiles of goods class type, with their sub-kind names and "更多" (the whole kind), so every kind leads to its goods
		s.on("main/getMainShare", r -> {
			JsonArray module = new JsonArray();
			for (JsonElement e : s.table("kinds")) {
				JsonObject k = e.getAsJsonObject();
				if (num(k, "type") != r.num("type")) continue;
				JsonArray skind = new JsonArray();
				for (JsonElement x : list(k, "skind")) skind.add(str(x.getAsJsonObject(), "name"));
				skind.add("更多");
				module.add(obj("id", str(k, "id"), "title", str(k, "name"), "pic", str(k, "pic"), "skind", skind));
			}
			return obj("module", module);
		});
	}
}
