/* Stand-in for the shop's server: account actions (SMS codes, logins, user info, the "My" page). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

class AccountActions {
	static final String[] HELPS = {"buyprocess", "send", "service", "bill", "myorder", "mymarket", "mynfen"};

	static void register(ShopServer s) {
		// type 0 quick login / binding, 1 register, 2 find password; data.status 100 sent, 1 registered, 2 unknown, 3 locked
		s.on("user/getVerifyCode", r -> {
			String phone = r.str("phone");
			int type = r.num("type");
			if (phone.isEmpty()) return null;
			JsonObject u = byPhone(s, phone);
			if (type == 1 && u != null) return obj("status", 1, "msg", "该号码已注册！");
			if (type == 2 && u == null) return obj("status", 2, "msg", "该手机号未注册!");
			return obj("status", s.sendCode(phone, type) == null ? 3 : 100);
		});
		s.on("user/userlogin", r -> {
			JsonObject u = byPhone(s, r.str("username"));
			if (u == null) return obj("status", 2, "msg", "没有该帐号！");
			if (num(u, "frozen") == 1) return obj("status", 4, "msg", "账户已冻结，请联系客服！");
			if (str(u, "password").isEmpty() || !str(u, "password").equals(r.str("password"))) return obj("status", 3, "msg", "密码不正确！");
			return loginData(s, u, r.str("pushindex"));
		});
		// quick login: phone + type-0 SMS code; an unknown phone gets a new account
		s.on("user/userNologin", r -> {
			String phone = r.str("phone");
			if (s.checkCode(phone, 0, r.str("verifycode")) != 1) return obj("status", 0, "msg", "验证码不正确！");
			JsonObject u = byPhone(s, phone);
			if (u == null) u = newUser(s, phone, "牛友" + phone.substring(Math.max(0, phone.length() - 4)));
			if (num(u, "frozen") == 1) return obj("status", 4, "msg", "账户已冻结，请联系客服！");
			return loginData(s, u, r.str("pushindex"));
		});
		// third-party login: the account is found or made by (logintype, openid); the token can't be checked offline
		s.on("user/qqandweiboLogin", r -> {
			String type = r.str("logintype"), openid = r.str("openid");
			if (!Arrays.asList("qq", "weixin", "sina").contains(type) || openid.isEmpty() || r.str("token").isEmpty()) {
				return obj("status", 0, "msg", "登录失败！");
			}
			JsonObject u = null;
			for (JsonElement e : s.table("users")) {
				if (openid.equals(str(e.getAsJsonObject().getAsJsonObject("oauth"), type))) u = e.getAsJsonObject();
			}
			if (u == null) {
				u = newUser(s, "", "牛友" + openid.substring(Math.max(0, openid.length() - 4)));
				u.add("oauth", obj(type, openid));
			}
			if (num(u, "frozen") == 1) return obj("status", 4, "msg", "账户已冻结，请联系客服！");
			if (!r.str("pushid").isEmpty() && !r.str("pushindex").isEmpty()) s.device(r.str("pushindex")).addProperty("pushid", r.str("pushid"));
			return loginData(s, u, r.str("pushindex"));
		});
		// guests (and stale tokens) get an empty profile, never status 0: the "My" tab needs a reply to work
		s.on("user/getUserInfo", r -> {
			JsonObject u = r.user();
			if (u == null) return new JsonObject();
			int[] n = new int[6];
			for (JsonObject o : s.orders(str(u, "userid"))) n[Math.min(5, Math.max(0, num(o, "type")))]++;
			return obj("name", str(u, "name"), "garageName", str(u, "garageName"), "phone", str(u, "phone"), "role", num(u, "role"),
					"head", str(u, "head"), "salenum", usableTickets(u), "fen", num(u, "fen"),
					"ordernum", obj("type1", n[1], "type2", n[2], "type3", n[3]));
		});
		// the "My" page: version, share texts, help pages, and the user's name, points and tickets
		s.on("user/getHelpInfo", r -> {
			JsonObject c = s.db.getAsJsonObject("config"), u = r.user();
			JsonObject d = c.getAsJsonObject("share").deepCopy();
			d.addProperty("update", num(c, "update"));
			d.addProperty("url", str(c, "apk"));
			d.addProperty("new", str(c, "new"));
			for (String k : HELPS) d.addProperty(k, "page/help.htm?id=" + k);
			d.addProperty("name", str(u, "name"));
			d.addProperty("fen", num(u, "fen"));
			d.addProperty("salenum", u == null ? 0 : usableTickets(u));
			return d;
		});
	}

	/** The user whose phone (or bound phone) is phone. */
	static JsonObject byPhone(ShopServer s, String phone) {
		if (phone.isEmpty()) return null;
		JsonObject u = s.find("users", "phone", phone);
		return u != null ? u : s.find("users", "bindphone", phone);
	}

	static JsonObject newUser(ShopServer s, String phone, String name) {
		JsonObject u = obj("userid", newId(s.table("users"), "userid"), "phone", phone, "bindphone", phone, "password", "", "name", name,
				"garageName", "", "role", 1, "head", "", "fen", 0, "signDate", "", "frozen", 0);
		s.table("users").add(u);
		return u;
	}

	/** The login reply (LOGIN-DATA) with a fresh token; info holds the default address, if any. */
	static JsonObject loginData(ShopServer s, JsonObject u, String pushindex) {
		JsonArray info = new JsonArray();
		for (JsonElement a : list(u, "addresses")) if (num(a.getAsJsonObject(), "default") == 1) info.add(address(a.getAsJsonObject()));
		return obj("status", 1, "userid", str(u, "userid"), "code", s.login(u, pushindex), "bsign", signed(u),
				"bindphone", str(u, "bindphone"), "info", info);
	}

	/** An address in the shape the app stores and parses (ADDRESS). */
	static JsonObject address(JsonObject a) {
		return pick(a, "id", "name", "phone", "provId", "provName", "cityId", "cityName", "areaId", "areaName", "detail");
	}

	/** Tickets still usable: status 1 and not expired. */
	static int usableTickets(JsonObject u) {
		int n = 0;
		for (JsonElement e : list(u, "tickets")) {
			JsonObject t = e.getAsJsonObject();
			if (num(t, "status") == 1 && str(t, "expireDt").compareTo(today()) >= 0) n++;
		}
		return n;
	}
}
