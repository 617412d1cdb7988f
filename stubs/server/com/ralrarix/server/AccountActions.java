/* Stand-in for the shop's server: account actions (SMS codes, logins, user info, the "My" page). */
package com.ralrarix.server;

import static com.ralrarix.server.ShopServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Base64;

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
		// quick login: phone + type-0 SMS code; an unknown phone gets a new account. The code that logged in
		// stays good for this phone's silent re-login at the app's start.
		s.on("user/userNologin", r -> {
			String phone = r.str("phone"), code = r.str("verifycode");
			JsonObject u = byPhone(s, phone);
			boolean again = u != null && !code.isEmpty() && code.equals(str(u, "quickCode"));
			if (!again && s.checkCode(phone, 0, code) != 1) return obj("status", 0, "msg", "验证码不正确！");
			if (u == null) u = newUser(s, phone, "牛友" + phone.substring(Math.max(0, phone.length() - 4)));
			u.addProperty("quickCode", code);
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
		// register: data.status 3 made, 2 phone taken, 1 wrong code, 0 no code or expired; the app logs in next
		s.on("user/userRegister", r -> {
			String phone = r.str("phone");
			if (byPhone(s, phone) != null) return obj("status", 2);
			int c = s.checkCode(phone, 1, r.str("verifycode"));
			if (c != 1) return obj("status", c + 1);
			newUser(s, phone, r.str("name").trim()).addProperty("password", r.str("password"));
			return obj("status", 3);
		});
		// too many wrong codes: no codes for this phone for 30 minutes
		s.on("user/commitFail", r -> {
			s.lockCodes(r.str("phone"));
			return obj("status", 2, "falg", 1);
		});
		// find password: data.status 1 unknown phone, 2 right code (the phone may set a new password for 10 minutes), 3 wrong code
		s.on("user/getFindPassword", r -> {
			JsonObject u = byPhone(s, r.str("phone"));
			if (u == null) return obj("status", 1);
			if (s.checkCode(r.str("phone"), 2, r.str("verifycode")) != 1) return obj("status", 3);
			u.addProperty("resetUntil", System.currentTimeMillis() + 10 * 60000L);
			return obj("status", 2);
		});
		s.on("user/getSetPassWord", r -> {
			JsonObject u = byPhone(s, r.str("phone"));
			if (u == null || r.str("newpsw").isEmpty() || !u.has("resetUntil") || u.get("resetUntil").getAsLong() < System.currentTimeMillis()) {
				return done(false);
			}
			u.remove("resetUntil");
			u.addProperty("password", r.str("newpsw"));
			return done(true);
		});
		// data.status 1 when the phone belongs to another account, else 0
		s.on("user/getCheckBindPhone", r -> {
			JsonObject u = r.user(), other = byPhone(s, r.str("phone"));
			return u == null ? null : obj("status", other != null && other != u ? 1 : 0);
		});
		// bind a phone (type-0 code): data.status 1 bound, -1 wrong code, 0 phone taken
		s.on("user/getbindPhone", r -> {
			JsonObject u = r.user(), other = byPhone(s, r.str("phone"));
			if (u == null) return null;
			if (other != null && other != u) return obj("status", 0);
			if (s.checkCode(r.str("phone"), 0, r.str("verifycode")) != 1) return obj("status", -1);
			u.addProperty("phone", r.str("phone"));
			u.addProperty("bindphone", r.str("phone"));
			return obj("status", 1);
		});
		// type 1 name, 3 role, 4 password (old one must match), 5 garage name, 6 head (an uploaded image's URL)
		s.on("user/setUserInfo", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			String name = r.str("name").trim(), garage = r.str("garageName").trim();
			switch (r.num("type")) {
			case 1:
				if (name.isEmpty() || name.length() > 14) return done(false);
				u.addProperty("name", name);
				break;
			case 3:
				if (r.num("role") != 1 && r.num("role") != 2) return done(false);
				u.addProperty("role", r.num("role"));
				break;
			case 4:
				if (!str(u, "password").equals(r.str("oldpass")) || r.str("newpass").isEmpty()) return done(false);
				u.addProperty("password", r.str("newpass"));
				break;
			case 5:
				if (garage.isEmpty() || garage.length() > 14) return done(false);
				u.addProperty("garageName", garage);
				break;
			case 6:
				if (r.str("head").isEmpty()) return done(false);
				u.addProperty("head", r.str("head"));
				break;
			default:
				return done(false);
			}
			return done(true);
		});
		// keeps each base64 image; list[i].image is its URL on this server
		s.on("user/uploadImage", r -> {
			if (r.user() == null) return null;
			JsonArray list = new JsonArray();
			for (JsonElement e : r.list("images")) list.add(obj("image", s.saveImage(Base64.getMimeDecoder().decode(e.getAsString()), "jpg")));
			JsonObject d = obj("status", list.size() > 0 ? 1 : 0);
			d.add("list", list);
			return d;
		});
		// the guest cart joins the user's cart: counts add up, each line at most its stock, the cart at most 999 pieces
		s.on("cart/setLoginCartMsg", r -> {
			JsonObject u = r.user();
			if (u == null) return null;
			JsonArray cart = list(u, "cart");
			for (JsonElement e : r.list("goods")) {
				JsonObject row = e.getAsJsonObject(), g = goodsOf(s, str(row, "id"));
				if (g == null) continue;
				JsonObject line = find(cart, "id", str(row, "id"));
				int have = num(line, "buyNum"), n = Math.max(have, Math.min(have + num(row, "num"), Math.min(num(g, "stockNum"), 999 - s.cartNum(u) + have)));
				if (n == 0) continue;
				int act = num(row, "actType");
				if (line == null) cart.add(line = obj("id", str(row, "id"), "actFlag", act == 0 ? num(g, "actFlag") : act));
				line.addProperty("buyNum", n);
			}
			return obj("status", 1, "num", s.cartNum(u));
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

	/** The goods or spec item with this id, with its stock in stockNum; null if none. */
	static JsonObject goodsOf(ShopServer s, String id) {
		for (JsonElement e : s.table("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "id").equals(id)) return g;
			JsonObject spec = find(list(g, "specs"), "itemid", id);
			if (spec != null) return obj("id", id, "stockNum", num(spec, "stockNum"), "actFlag", num(g, "actFlag"));
		}
		return null;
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
