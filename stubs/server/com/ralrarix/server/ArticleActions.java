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
		s.on("info/CowCoffeetDetil", r -> {
			JsonObject a = s.find("articles", "id", r.str("id"));
			if (a == null) return null;
			JsonObject o = row(s, a, r.who());
			o.addProperty("icon", str(a, "icon"));
			return o;
		});
		// one like per liker (the user, or the device for guests): bGood 1 likes, 0 takes it back; a repeat changes nothing
		s.on("info/admireInfo", r -> {
			JsonObject a = s.find("articles", "id", r.str("id"));
			if (a == null) return done(false);
			JsonPrimitive who = new JsonPrimitive(r.who() != null ? r.str("userid") : "d" + r.str("pushindex"));
			boolean like = r.num("bGood") == 1;
			if (list(a, "likers").contains(who) == like) return done(false);
			if (like) list(a, "likers").add(who);
			else list(a, "likers").remove(who);
			a.addProperty("good", Math.max(0, num(a, "good") + (like ? 1 : -1)));
			return done(true);
		});
		// bStar 1 adds the article to the user's favourites, 0 removes it; done when the final state is the one asked for
		s.on("info/NiuKacollect", r -> {
			JsonObject u = r.user();
			if (u == null || s.find("articles", "id", r.str("id")) == null) return done(false);
			JsonPrimitive id = new JsonPrimitive(r.str("id"));
			list(u, "collect").remove(id);
			if (r.num("bStar") == 1) list(u, "collect").add(id);
			return done(true);
		});
		// the user's favourites, last saved first, paged
		s.on("info/getCollectInfoList", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement id : list(u, "collect")) {
				JsonObject a = s.find("articles", "id", id.getAsString());
				if (a != null) rows.add(0, row(s, a, u));
			}
			return obj("num", rows.size(), "info", page(rows, r.page()));
		});
		// comments newest first, paged; type 1 = someone else's, 2 = the viewer's own
		s.on("info/getCommentList", r -> {
			JsonObject a = s.find("articles", "id", r.str("id")), u = r.user();
			if (a == null) return null;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : list(a, "comments")) {
				JsonObject c = pick(e.getAsJsonObject(), "name", "pic", "content", "date");
				c.addProperty("type", u != null && str(u, "userid").equals(str(e.getAsJsonObject(), "userid")) ? 2 : 1);
				rows.add(0, c);
			}
			return obj("num", rows.size(), "comment", page(rows, r.page()));
		});
		s.on("info/commentInfo", r -> {
			JsonObject a = s.find("articles", "id", r.str("id")), u = r.user();
			String text = r.str("content");
			if (a == null || u == null || text.isEmpty() || text.length() > 50) return done(false);
			list(a, "comments").add(obj("userid", str(u, "userid"), "name", str(u, "name"), "pic", str(u, "head"), "content", text, "date", now()));
			return done(true);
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
