/* Stand-in for the shop's server: service actions (daily sign-in, points log, tickets, message detail, push setting, feedback). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ServiceActions {
	static void register(ShopServer s) {
		// daily check-in: config signFen points and a "签到" log row once a day; a second one the same day gives nothing (status 2)
		s.on("user/getsign", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			if (signed(u) == 1) return obj("status", 2, "nfen", "0");
			int fen = num(s.db.getAsJsonObject("config"), "signFen");
			u.addProperty("signDate", today());
			u.addProperty("fen", num(u, "fen") + fen);
			list(u, "fenlog").add(obj("num", fen, "path", "签到", "date", today(), "night", 0));
			return obj("status", 1, "nfen", String.valueOf(fen));
		});
		// points balance and log, newest first, paged
		s.on("user/getMemberFen", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonElement> log = new ArrayList<>();
			for (JsonElement e : list(u, "fenlog")) log.add(e);
			Collections.reverse(log); // later rows of one day first
			log.sort((a, b) -> str(b.getAsJsonObject(), "date").compareTo(str(a.getAsJsonObject(), "date")));
			return obj("num", log.size(), "total", num(u, "fen"), "info", page(log, r.page()));
		});
		// type 1 usable tickets (status 1, not expired), 2 the history: used ones and expired ones (status 3)
		s.on("user/getSaleTicket", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray out = new JsonArray();
			for (JsonElement e : list(u, "tickets")) {
				JsonObject t = pick(e.getAsJsonObject(), "id", "name", "expireDt", "desc", "worth", "minPrice", "status", "type");
				boolean usable = num(t, "status") == 1 && str(t, "expireDt").compareTo(today()) >= 0;
				if (num(t, "status") == 1 && !usable) t.addProperty("status", 3);
				if (usable == (r.num("type") == 1)) out.add(t);
			}
			return obj("num", out.size(), "ticket", out, "rule", new JsonArray());
		});
		// a message's text; it is read from now on
		s.on("msg/getMsgDetail", r -> {
			JsonObject u = r.user(), m = u == null ? null : find(list(u, "messages"), "id", r.str("msgid"));
			if (m == null) return null;
			m.addProperty("read", 1);
			return obj("detail", str(m, "detail"));
		});
		// activity pushes on (1) or off (0) for the device, and for its user
		s.on("msg/setGetMsg", r -> {
			if (r.str("pushindex").isEmpty()) return null;
			s.device(r.str("pushindex")).addProperty("getMsg", r.num("status"));
			if (r.who() != null) r.who().addProperty("getMsg", r.num("status"));
			return done(true);
		});
		// feedback; an empty text is refused
		s.on("user/setAdvice", r -> {
			String memo = r.str("memo").trim();
			if (memo.isEmpty()) return null;
			s.table("advices").add(obj("userid", r.user() == null ? "" : r.str("userid"), "pushindex", r.str("pushindex"), "memo", memo, "date", now()));
			return done(true);
		});
	}
}
