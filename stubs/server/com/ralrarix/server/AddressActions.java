/* Stand-in for the shop's server: a user's delivery addresses and invoices, and the bank list for invoices. */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AddressActions {
	static final String[] BILL = {"title", "idnumber", "address", "phone", "bank", "account", "content"};

	static void register(ShopServer s) {
		s.on("user/getAddress", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray info = new JsonArray();
			for (JsonElement a : list(u, "addresses")) info.add(AccountActions.address(a.getAsJsonObject()));
			return obj("info", info);
		});
		// flag 1 add (the first address becomes the default), 2 update, 3 delete (the default passes on as the app shows it)
		s.on("user/editAddress", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray all = list(u, "addresses");
			int flag = r.num("flag");
			JsonObject a = flag == 1 ? obj("id", Integer.parseInt(newId(all, "id")), "default", all.size() == 0 ? 1 : 0) : find(all, "id", r.str("id"));
			if (a == null) return done(false);
			if (flag == 3) {
				List<JsonElement> shown = new ArrayList<>();
				all.forEach(shown::add);
				for (int i = 0; i < shown.size(); i++) if (num(shown.get(i).getAsJsonObject(), "default") == 1) Collections.swap(shown, 0, i);
				shown.remove(a);
				all.remove(a);
				if (num(a, "default") == 1 && !shown.isEmpty()) shown.get(0).getAsJsonObject().addProperty("default", 1);
				return obj("status", 1, "id", num(a, "id"));
			}
			String[] names = regionNames(s, r.str("provId"), r.str("cityId"), r.str("areaId"));
			if (names == null) return done(false);
			for (String k : new String[] {"name", "phone", "detail"}) a.addProperty(k, r.str(k));
			a.addProperty("provId", r.num("provId"));
			a.addProperty("provName", names[0]);
			a.addProperty("cityId", r.num("cityId"));
			a.addProperty("cityName", names[1]);
			a.addProperty("areaId", r.num("areaId"));
			a.addProperty("areaName", names[2]);
			if (flag == 1) all.add(a);
			return obj("status", 1, "id", num(a, "id"));
		});
		s.on("user/setDefaultAddress", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray all = list(u, "addresses");
			if (find(all, "id", r.str("id")) == null) return done(false);
			for (JsonElement a : all) a.getAsJsonObject().addProperty("default", str(a.getAsJsonObject(), "id").equals(r.str("id")) ? 1 : 0);
			return done(true);
		});
		// type 1 saves: invoiceid "0" adds one, which becomes the default; else that invoice is updated
		s.on("user/getInvoice", r -> {
			JsonObject u = r.user();
			if (u == null || r.num("type") != 1) return null;
			JsonArray all = list(u, "invoices");
			JsonObject b = "0".equals(r.str("invoiceid")) ? null : find(all, "billid", r.str("invoiceid"));
			if (b == null) {
				if (!"0".equals(r.str("invoiceid"))) return done(false);
				for (JsonElement e : all) e.getAsJsonObject().addProperty("bFirst", 0);
				b = obj("billid", newId(all, "billid"), "bFirst", 1, "tax", "", "person", "", "empower", "");
				all.add(b);
			}
			b.addProperty("normal", r.num("normal"));
			for (String k : BILL) b.addProperty(k, r.str(k));
			return obj("status", 1, "id", str(b, "billid"), "tax", str(b, "tax"), "person", str(b, "person"), "empower", str(b, "empower"));
		});
		// type 3 deletes; a deleted default passes to the first one left
		s.on("user/getDeleteInvoice", r -> {
			JsonObject u = r.user();
			JsonObject b = u == null || r.num("type") != 3 ? null : find(list(u, "invoices"), "billid", r.str("billid"));
			if (b == null) return null;
			JsonArray all = list(u, "invoices");
			all.remove(b);
			if (num(b, "bFirst") == 1 && all.size() > 0) all.get(0).getAsJsonObject().addProperty("bFirst", 1);
			return obj("id", str(b, "billid"));
		});
		s.on("invoice/getBankList", r -> obj("list", s.table("banks")));
	}

	/** Names of province, city and area ids from the regions getCityList serves; null if they don't belong together. */
	static String[] regionNames(ShopServer s, String prov, String city, String area) {
		JsonObject p = s.find("regions", "id", prov), c = p == null ? null : find(list(p, "cities"), "id", city);
		JsonObject a = c == null ? null : find(list(c, "areas"), "id", area);
		return a == null ? null : new String[] {str(p, "name"), str(c, "name"), str(a, "name")};
	}

	/** The user's invoices as the order screen reads them (BILL). */
	static JsonArray bills(JsonObject u) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(u, "invoices")) {
			out.add(pick(e.getAsJsonObject(), "billid", "normal", "bFirst", "title", "content", "idnumber", "address", "phone", "bank",
					"account", "tax", "person", "empower"));
		}
		return out;
	}
}
