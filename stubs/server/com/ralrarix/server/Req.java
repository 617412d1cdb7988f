/* Stand-in for the shop's server: one request to it, with readers that give ""/0/[]/{} for missing keys and the login check. */
package com.ralrarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {
	public final ShopServer s;
	/** The request body. */
	public final JsonObject in;
	/** This server's URL as the app reached it, e.g. http://127.0.0.1:8080/m/. */
	public final String base;

	Req(ShopServer s, JsonObject in, String base) {
		this.s = s;
		this.in = in;
		this.base = base;
	}

	public String str(String k) { return ShopServer.str(in, k); }

	public int num(String k) { return ShopServer.num(in, k); }

	public JsonArray list(String k) {
		JsonElement e = in.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	public JsonObject obj(String k) {
		JsonElement e = in.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** The 1-based page asked for. */
	public int page() { return Math.max(1, num("page")); }

	/** The logged-in user: userid with the token issued at login (sent as "code" or "usercode"); null otherwise. */
	public JsonObject user() {
		JsonObject u = s.user(str("userid"));
		String token = str("code").isEmpty() ? str("usercode") : str("code");
		return u != null && !token.isEmpty() && token.equals(ShopServer.str(u, "code")) ? u : null;
	}

	/** The user named by userid alone, for calls that send no token; null for guests. */
	public JsonObject who() { return s.user(str("userid")); }
}
