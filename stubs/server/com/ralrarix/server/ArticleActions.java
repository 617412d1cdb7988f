/* Stand-in for the shop's server: article (牛咖) actions. */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class ArticleActions {
	static void register(ShopServer s) {
		// articles newest first, key found in title or intro ("" = all), paged
		s.on("info/getInfoList", r -> {
			String key = r.str("key");
			List<JsonObject> hits = new ArrayList<>();
			for (JsonElement e : s.table("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "title").contains(key) || str(a, "intro").contains(key)) hits.add(a);
			}
			hits.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
			JsonArray info = new JsonArray();
			for (JsonElement a : page(hits, r.page())) info.add(row(s, a.getAsJsonObject(), r.who()));
			return obj("num", hits.size(), "info", info);
		});
	}

	/** An article as the lists show it (ARTICLE), with this user's like (bGood) and collect (bStar) flags. */
	static JsonObject row(ShopServer s, JsonObject a, JsonObject u) {
		JsonPrimitive id = new JsonPrimitive(str(a, "id"));
		int star = 0;
		for (JsonElement e : s.table("users")) if (list(e.getAsJsonObject(), "collect").contains(id)) star++;
		JsonObject o = pick(a, "id", "pic", "title", "type", "typeurl", "date", "intro", "good");
		o.addProperty("url", "page/info.htm?id=" + str(a, "id"));
		o.addProperty("comment", list(a, "comments").size());
		o.addProperty("star", star);
		o.addProperty("bGood", u != null && list(a, "likers").contains(new JsonPrimitive(str(u, "userid"))) ? 1 : 0);
		o.addProperty("bStar", u != null && list(u, "collect").contains(id) ? 1 : 0);
		return o;
	}
}
