/* Stand-in for the shop's server, which can't be had: a small HTTP server (JDK com.sun.net.httpserver) that answers the
 * app's POST <service.url><version>/<action>.do with the JSON its callers read, over in-memory state seeded from
 * stubs/server/seed.json (system property seed.file overrides). Actions live in <Area>Actions classes by area. */
package com.ralrarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
	/** One action: works on the state and returns the reply's data; null answers {"status":0}. */
	public interface Action { JsonElement run(Req r) throws Exception; }

	public static final int PAGE = 10;
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	static volatile ShopServer current;

	/** The whole state: the seed's tables (users, goods, orders, ...), changed in place by the actions. */
	public final JsonObject db;
	final Map<String, Action> actions = new HashMap<>();
	final Map<String, String[]> codes = new ConcurrentHashMap<>(); // phone -> {code, type, issued millis}
	final Map<String, Long> locks = new ConcurrentHashMap<>();     // phone -> no codes until millis
	final Map<String, byte[]> images = new ConcurrentHashMap<>();
	final String prefix;
	private HttpServer http;

	ShopServer(JsonObject db) {
		this.db = db;
		String p = URI.create(System.getProperty("service.url", "http://127.0.0.1:8080/m/")).getPath();
		prefix = p == null || p.isEmpty() ? "/" : p.endsWith("/") ? p : p + "/";
		AccountActions.register(this);
		HomeActions.register(this);
		GoodsActions.register(this);
		CartOrderActions.register(this);
		ArticleActions.register(this);
		MarketActions.register(this);
		ServiceActions.register(this);
		AddressActions.register(this);
		MessageActions.register(this);
		OrderActions.register(this);
		AgentActions.register(this);
	}

	/** Starts a server with fresh seeded state on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) throws IOException {
		String f = System.getProperty("seed.file", "stubs/server/seed.json");
		JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement o : list(db, "orders")) { // unpaid seed orders start now, so they stay payable for 30 minutes
			if (!o.getAsJsonObject().has("date")) o.getAsJsonObject().addProperty("date", now());
		}
		ShopServer s = new ShopServer(db);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		current = s;
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		URI u = URI.create(System.getProperty("service.url", "http://127.0.0.1:8080/m/"));
		ShopServer s = start(u.getPort() < 0 ? 80 : u.getPort());
		System.out.println("ShopServer listening on http://127.0.0.1:" + s.port() + s.prefix);
	}

	/** Registers an action under its path, e.g. "user/userlogin". */
	public void on(String action, Action a) { actions.put(action, a); }

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		path = path.startsWith(prefix) ? path.substring(prefix.length()) : path.substring(1);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + prefix;
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		if ("GET".equals(ex.getRequestMethod())) {
			String q = ex.getRequestURI().getQuery(), id = q != null && q.startsWith("id=") ? q.substring(3) : "";
			JsonObject page = path.equals("page/info.htm") ? find("articles", "id", id) : path.equals("page/help.htm") ? find("helps", "id", id)
					: path.equals("page/fit.htm") ? GoodsActions.fit(this, q) : null;
			if (path.startsWith("img/")) {
				out = images.getOrDefault(path, PNG);
				type = "image/" + (path.endsWith(".jpg") ? "jpeg" : "png");
			} else if (page != null) {
				out = ("<html><head><meta charset=\"utf-8\"><title>" + str(page, "title") + "</title></head><body><h3>" + str(page, "title")
						+ "</h3><p>" + str(page, "content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				code = 404;
				out = new byte[0];
			}
		} else {
			String action = path.replaceFirst("^v\\d+(_\\d+)*/", "").replaceFirst("\\.do$", "");
			out = call(action, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), base).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Runs one action: {"status":1,"data":...} or {"status":0}; relative img/ and page/ links become URLs of this server. */
	JsonObject call(String action, String body, String base) {
		JsonObject reply = new JsonObject();
		Action a = actions.get(action);
		JsonElement data = null;
		if (a == null) {
			System.out.println("ShopServer: unknown action " + action);
		} else {
			try {
				JsonElement in = JsonParser.parseString(body.trim().isEmpty() ? "{}" : body);
				data = a.run(new Req(this, in.isJsonObject() ? in.getAsJsonObject() : new JsonObject(), base));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		reply.addProperty("status", data == null ? 0 : 1);
		if (data != null) reply.add("data", links(data, base));
		return reply;
	}

	static JsonElement links(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), links(x.getValue(), base));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray o = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) o.add(links(x, base));
			return o;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && (e.getAsString().startsWith("img/") || e.getAsString().startsWith("page/"))) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e.deepCopy();
	}

	// ---- state helpers ----

	/** A top-level table of the state (created empty if absent). */
	public JsonArray table(String name) { return list(db, name); }

	public JsonObject find(String table, String key, String value) { return find(table(table), key, value); }

	public static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		return null;
	}

	/** A new id for rows: one more than the largest numeric value of key. */
	public static String newId(JsonArray rows, String key) {
		long max = 0;
		for (JsonElement e : rows) {
			try {
				max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
			} catch (NumberFormatException x) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	public JsonObject user(String userid) { return userid.isEmpty() ? null : find("users", "userid", userid); }

	/** Issues a fresh login token to the user (the `code` later calls send) and links the device to the user. */
	public String login(JsonObject u, String pushindex) {
		String token = UUID.randomUUID().toString().replace("-", "");
		u.addProperty("code", token);
		if (!pushindex.isEmpty()) device(pushindex).addProperty("userid", str(u, "userid"));
		return token;
	}

	/** The device record of pushindex; "" issues a new pushindex. */
	public JsonObject device(String pushindex) {
		if (!db.has("devices")) db.add("devices", new JsonObject());
		JsonObject all = db.getAsJsonObject("devices");
		if (pushindex.isEmpty()) pushindex = UUID.randomUUID().toString().substring(0, 13).replace("-", "");
		if (!all.has(pushindex)) all.add(pushindex, obj("pushindex", pushindex, "pushid", "", "userid", "", "getMsg", 1));
		return all.getAsJsonObject(pushindex);
	}

	/** Pieces in the user's cart (0 for guests). */
	public int cartNum(JsonObject u) {
		int n = 0;
		if (u != null) for (JsonElement e : list(u, "cart")) n += num(e.getAsJsonObject(), "buyNum");
		return n;
	}

	/** 1 when the user signed in today. */
	public static int signed(JsonObject u) { return u != null && today().equals(str(u, "signDate")) ? 1 : 0; }

	/** The user's orders, newest first, deleted ones left out; unpaid orders older than 30 minutes are cancelled first. */
	public List<JsonObject> orders(String userid) {
		List<JsonObject> out = new ArrayList<>();
		long limit = System.currentTimeMillis() - 30 * 60000L;
		for (JsonElement e : table("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!str(o, "userid").equals(userid) || num(o, "deleted") == 1) continue;
			if (num(o, "type") == 1 && time(str(o, "date")) < limit) {
				o.addProperty("type", 5);
				o.addProperty("reason", "超时未支付");
			}
			out.add(o);
		}
		out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
		return out;
	}

	/** "Sends" an SMS code: makes a 6-digit code for (phone, type), prints and keeps it; null while the phone is locked. */
	public String sendCode(String phone, int type) {
		if (locks.getOrDefault(phone, 0L) > System.currentTimeMillis()) return null;
		String code = String.format("%06d", (int) (Math.random() * 1000000));
		codes.put(phone, new String[] {code, String.valueOf(type), String.valueOf(System.currentTimeMillis())});
		System.out.println("ShopServer: SMS code for " + phone + " (type " + type + "): " + code);
		return code;
	}

	/** Checks the last code sent to phone for type: 1 right (and used up), 0 wrong, -1 none or older than 10 minutes. */
	public int checkCode(String phone, int type, String code) {
		String[] c = codes.get(phone);
		if (c == null || !c[1].equals(String.valueOf(type)) || Long.parseLong(c[2]) < System.currentTimeMillis() - 10 * 60000L) return -1;
		if (!c[0].equals(code)) return 0;
		codes.remove(phone);
		return 1;
	}

	/** No codes for phone for the next 30 minutes. */
	public void lockCodes(String phone) { locks.put(phone, System.currentTimeMillis() + 30 * 60000L); }

	/** The code last sent to phone by the running server (null if none), for tests. */
	public static String lastCode(String phone) {
		String[] c = current == null ? null : current.codes.get(phone);
		return c == null ? null : c[0];
	}

	/** Keeps an uploaded image; returns its relative link (served at img/...). */
	public String saveImage(byte[] data, String ext) {
		String name = "img/up" + (images.size() + 1) + "." + ext;
		images.put(name, data);
		return name;
	}

	// ---- JSON helpers ----

	/** Builds an object from key, value pairs (null values become ""). */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: new JsonPrimitive(v == null ? "" : v.toString()));
		}
		return o;
	}

	/** A copy of the given keys of src (keys it lacks are left out). */
	public static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
		return o;
	}

	/** The data of a mutation: {"status":1} or {"status":0}. */
	public static JsonObject done(boolean ok) { return obj("status", ok ? 1 : 0); }

	/** Rows of the 1-based page (PAGE rows a page). */
	public static JsonArray page(Iterable<? extends JsonElement> rows, int page) {
		JsonArray out = new JsonArray();
		int i = 0, from = (Math.max(page, 1) - 1) * PAGE;
		for (JsonElement e : rows) if (i++ >= from && out.size() < PAGE) out.add(e);
		return out;
	}

	/** Array member k of o, created (and kept in o) if absent. */
	public static JsonArray list(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	/** Member k as a string; "" when o or k is missing. */
	public static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Member k as an int (numeric strings too); 0 when missing or not a number. */
	public static int num(JsonObject o, String k) {
		try {
			String v = str(o, k);
			return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String money(double v) { return String.format(java.util.Locale.ROOT, "%.2f", v); }

	public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	public static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

	/** Millis of a "yyyy-MM-dd HH:mm:ss" date; Long.MAX_VALUE when it can't be read. */
	public static long time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}
}
