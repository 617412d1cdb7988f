/* Stand-in for the shop's server: buy-for-me requests (牛大帮购). A request waits for staff review (stage 0), is then
 * open (stage 1: type 0 being priced, 1 quoted and to pay, 2 paid and to ship) until done or cancelled (stage 2). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class AgentActions {
	static void register(ShopServer s) {
		// a new request of the logged-in user with its photos (numUrl: the licence/VIN photo) and delivery address
		s.on("agent/createAgent", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			if (r.str("numUrl").isEmpty() && r.list("urlList").size() == 0) return done(false);
			JsonArray all = s.table("agents");
			String id = newId(all, "agentid");
			all.add(obj("agentid", id, "userid", str(u, "userid"), "code", "NB" + today().replace("-", "") + String.format("%04d", Integer.parseInt(id)),
					"stage", 0, "agentStatus", 0, "type", 0, "price", "0", "date", now(),
					"title", r.str("remark").isEmpty() ? "牛大帮购需求单" : r.str("remark"), "vin", r.str("numUrl"), "images", r.list("urlList"),
					"name", r.str("name"), "phone", r.str("phone"), "address", r.str("address"), "remark", r.str("remark"), "autos", new JsonArray()));
			return obj("status", 1, "agentid", id);
		});
		// the user's requests of a stage (type 0 pending review, 1 open, 2 done or cancelled), newest first
		s.on("agent/getAgentList", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : s.table("agents")) {
				JsonObject a = e.getAsJsonObject();
				if (str(a, "userid").equals(str(u, "userid")) && num(a, "stage") == r.num("type") && num(a, "deleted") == 0) rows.add(a);
			}
			rows.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
			JsonArray list = new JsonArray();
			for (JsonElement e : page(rows, r.page())) {
				JsonObject a = e.getAsJsonObject(), row = pick(a, "agentid", "price", "type", "code", "date", "agentStatus");
				row.addProperty("name", str(a, "title"));
				JsonArray imgs = new JsonArray();
				if (!str(a, "vin").isEmpty()) imgs.add(str(a, "vin"));
				imgs.addAll(list(a, "images"));
				row.add("imgs", imgs);
				list.add(row);
			}
			return obj("sum", rows.size(), "list", list);
		});
		s.on("agent/getAgentDetail", r -> {
			JsonObject a = mine(s, r, "agentid", r.str("agentid"));
			if (a == null) return null;
			JsonObject d = pick(a, "code", "title", "price", "name", "phone", "address", "remark", "vin", "autos");
			JsonArray imgs = new JsonArray();
			for (JsonElement e : list(a, "images")) imgs.add(obj("image", e.getAsString()));
			d.add("list", imgs);
			return d;
		});
		// status 5 cancels a request under review (it stays there, cancelled) or an open one not yet paid (it moves to done);
		// 10 deletes a cancelled or done one
		s.on("agent/editAgent", r -> {
			JsonObject a = mine(s, r, "agentid", r.str("agentid"));
			if (a == null) return null;
			int stage = num(a, "stage");
			boolean live = num(a, "agentStatus") == 0;
			if (r.num("status") == 5 && live && (stage == 0 || stage == 1 && num(a, "type") < 2)) {
				a.addProperty("agentStatus", 99);
				a.addProperty("stage", stage == 0 ? 0 : 2);
			} else if (r.num("status") == 10 && (!live || stage == 2)) {
				a.addProperty("deleted", 1);
			} else {
				return done(false);
			}
			return done(true);
		});
		// a payment of a quoted request at its quoted price by Alipay (1), WeChat (2) or UnionPay (3); the provider confirms it
		s.on("agent/getAgentOrderPayInfo", r -> {
			JsonObject a = mine(s, r, "code", r.str("ordercode"));
			if (a == null) return null;
			boolean ok = num(a, "stage") == 1 && num(a, "type") == 1 && num(a, "agentStatus") == 0 && r.num("paytype") >= 1 && r.num("paytype") <= 3
					&& str(a, "price").equals(r.str("price"));
			if (!ok) return obj("target", 0);
			String pay = UUID.randomUUID().toString().replace("-", "");
			list(a, "payments").add(obj("paytype", r.num("paytype"), "tn", pay, "date", now()));
			return obj("target", 1, "prepay_id", "wx" + pay, "nonceStr", pay.substring(0, 16), "timeStamp",
					String.valueOf(System.currentTimeMillis() / 1000), "sign", pay.substring(16), "tn", pay);
		});
	}

	/** The logged-in user's request whose key has value; null otherwise. */
	static JsonObject mine(ShopServer s, Req r, String key, String value) {
		JsonObject u = r.user(), a = u == null ? null : s.find("agents", key, value);
		return a != null && str(a, "userid").equals(str(u, "userid")) && num(a, "deleted") == 0 ? a : null;
	}
}
