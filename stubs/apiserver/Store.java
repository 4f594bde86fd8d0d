package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's data: the JSON tree of seed.json (the app, its columns, users, articles and comments,
 * second-hand goods, shops with products and coupons, service providers with services, orders...), held in
 * memory and changed by what the app sends. Requests are served one at a time (ApiServer locks the store).
 * Times in the data and in answers are seconds, as the app's parsers expect.
 */
public class Store {

	public static final ObjectMapper JSON = new ObjectMapper();

	public final ObjectNode db;
	/** The user of the request in work (by its token, else the device's anonymous user). */
	ObjectNode me;
	ApiServer.Req req;

	Store(ObjectNode db) {
		this.db = db;
		relativeTimes(db, now());
	}

	/** Times in the seed written as seconds from the start (under ten years, e.g. -3600) become real times. */
	static void relativeTimes(JsonNode n, long now) {
		if (n.isObject()) {
			java.util.Iterator<Map.Entry<String, JsonNode>> it = n.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				JsonNode v = e.getValue();
				if (v.isNumber() && Math.abs(v.asLong()) < 315360000L
						&& (e.getKey().toLowerCase().endsWith("time") || e.getKey().matches("groupStart|groupClose")))
					((ObjectNode) n).put(e.getKey(), now + v.asLong());
				else
					relativeTimes(v, now);
			}
		} else if (n.isArray()) {
			for (JsonNode v : n)
				relativeTimes(v, now);
		}
	}

	public static Store load() throws IOException {
		String path = System.getProperty("apiserver.seed");
		if (path != null)
			return new Store((ObjectNode) JSON.readTree(new File(path)));
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in != null) {
			try {
				return new Store((ObjectNode) JSON.readTree(in));
			} finally {
				in.close();
			}
		}
		return new Store((ObjectNode) JSON.readTree(new File("stubs/apiserver/seed.json")));
	}

	// ---- JSON building ----

	/** An object from key, value pairs (a null value leaves the key out). */
	public static ObjectNode o(Object... kv) {
		ObjectNode n = JSON.createObjectNode();
		for (int i = 0; i + 1 < kv.length; i += 2)
			if (kv[i + 1] != null)
				n.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
		return n;
	}

	public static ArrayNode a(Collection<?> items) {
		ArrayNode n = JSON.createArrayNode();
		for (Object i : items)
			n.add(i instanceof JsonNode ? (JsonNode) i : JSON.valueToTree(i));
		return n;
	}

	/** The answer of an action that worked: code/result 0 (both names are read by the app's classes). */
	public static ObjectNode ok(Object... kv) {
		ObjectNode n = o(kv);
		n.put("result", 0);
		n.put("code", 0);
		if (!n.has("message"))
			n.put("message", "成功");
		return n;
	}

	/** The answer of an action that the data refuses: a non-zero code and the reason. */
	public static ObjectNode fail(int code, String message) {
		return o("result", code, "code", code, "message", message);
	}

	public static String s(JsonNode n, String field) {
		JsonNode v = n == null ? null : n.get(field);
		return v == null || v.isNull() ? null : v.asText();
	}

	// ---- collections ----

	public ArrayNode list(String name) {
		return db.withArray(name);
	}

	public ObjectNode obj(String name) {
		return db.with(name);
	}

	public List<ObjectNode> all(String list, Predicate<ObjectNode> p) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (JsonNode n : list(list))
			if (p == null || p.test((ObjectNode) n))
				out.add((ObjectNode) n);
		return out;
	}

	public ObjectNode find(String list, String field, String value) {
		if (value == null)
			return null;
		for (JsonNode n : list(list))
			if (value.equals(s(n, field)))
				return (ObjectNode) n;
		return null;
	}

	/** Like find, but a missing entry is the client's error (404 with the reason). */
	public ObjectNode need(String list, String field, String value) {
		ObjectNode n = find(list, field, value);
		if (n == null)
			throw new ApiServer.Status(404, list + " " + value + " 不存在");
		return n;
	}

	public boolean remove(String list, String field, String value) {
		ArrayNode arr = list(list);
		for (int i = 0; i < arr.size(); i++)
			if (value != null && value.equals(s(arr.get(i), field))) {
				arr.remove(i);
				return true;
			}
		return false;
	}

	/** A new id, unique in this store: a running number. */
	public String newId() {
		long n = db.path("nextId").asLong(100000) + 1;
		db.put("nextId", n);
		return "" + n;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * One page of a list by the app's paging: offset is where the page starts (blank or "0" for the first),
	 * the answer's next is the offset of the following page, or "-1" when there is none.
	 */
	public <T> List<T> page(List<T> items, String offset, int size, String[] next) {
		int from = 0;
		try {
			from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
		} catch (NumberFormatException e) {
			from = 0;
		}
		from = Math.max(0, Math.min(from, items.size()));
		int to = Math.min(items.size(), from + Math.max(1, size));
		next[0] = to < items.size() ? "" + to : "-1";
		return new ArrayList<T>(items.subList(from, to));
	}

	// ---- users ----

	/**
	 * Sets the user of this request: the token's user (its header, or a web page's cookie), else the user that the
	 * device signed in as on the SNS sign-in service's page, else the device's anonymous user.
	 */
	void current(ApiServer.Req r) {
		req = r;
		me = null;
		String token = r.header("token");
		if (token == null && r.header("cookie") != null)
			for (String c : r.header("cookie").split(";\\s*"))
				if (c.startsWith("token="))
					token = c.substring(6);
		if (token != null && !token.isEmpty()) {
			String uid = s(obj("tokens"), token);
			me = find("users", "userId", uid);
		}
		if (me == null) {
			String device = r.header("device") == null ? "unknown" : r.header("device");
			me = find("users", "userId", s(obj("devices"), device));
			if (me == null)
				me = find("users", "device", device);
			if (me == null) {
				me = o("userId", newId(), "device", device, "anonymous", 1, "createTime", now());
				me.put("name", "游客" + s(me, "userId"));
				list("users").add(me);
			}
		}
	}

	public ObjectNode me() {
		return me;
	}

	public boolean anonymous() {
		return me.path("anonymous").asInt() == 1;
	}

	/** A new token for the user, the one the app then sends in its "token" header. */
	public String login(ObjectNode user) {
		String token = "t" + newId() + Long.toHexString(System.nanoTime());
		obj("tokens").put(token, s(user, "userId"));
		me = user;
		return token;
	}

	public ObjectNode user(String userId) {
		return find("users", "userId", userId);
	}

	public ObjectNode userByPhone(String phone) {
		return phone == null ? null : find("users", "phone", phone);
	}

	/** Only the fields the app's UserInfo reads (no phone, no password). */
	public ObjectNode userInfo(String userId) {
		ObjectNode u = user(userId);
		if (u == null)
			return null;
		return o("userId", s(u, "userId"), "name", s(u, "name"), "avatar", s(u, "avatar"), "addr", s(u, "addr"),
				"level", u.path("level").asInt(1), "gender", s(u, "gender"), "region", u.get("region"),
				"userLevelImage", s(u, "userLevelImage"));
	}

	/** The user's score block (VoScore): score and experience, today's part, the level and whether signed today. */
	public ObjectNode score(ObjectNode u) {
		ObjectNode sc = u.with("score");
		int expr = sc.path("expr").asInt();
		int level = 1 + expr / 100;
		sc.put("level", level);
		sc.put("gap", level * 100 - expr);
		String today = today();
		if (!today.equals(s(sc, "day"))) {
			sc.put("scoreToday", 0);
			sc.put("exprToday", 0);
		}
		sc.put("signed", today.equals(s(u, "lastSign")) ? 1 : 0);
		sc.put("mallUrl", "http://mall-score.appsite.example/mall");
		sc.put("historyUrl", "http://mall-score.appsite.example/history");
		return sc;
	}

	/** Adds score (and as much experience) for an action, within the rule's daily limit. */
	public int award(ObjectNode u, String action) {
		if (u == null || u.path("anonymous").asInt() == 1)
			return 0;
		for (JsonNode rule : list("scoreRules")) {
			if (!action.equals(s(rule, "action")))
				continue;
			ObjectNode done = u.with("scoreDone");
			String key = action + "@" + today();
			int times = done.path(key).asInt();
			if (rule.path("limit").asInt() > 0 && times >= rule.path("limit").asInt())
				return 0;
			if (action.startsWith("first_") && u.with("scoreDone").has(action))
				return 0;
			done.put(key, times + 1);
			done.put(action, 1);
			ObjectNode sc = u.with("score");
			if (!today().equals(s(sc, "day"))) {
				sc.put("scoreToday", 0);
				sc.put("exprToday", 0);
				sc.put("day", today());
			}
			int add = rule.path("score").asInt(), expr = rule.path("expr").asInt();
			sc.put("score", sc.path("score").asInt() + add);
			sc.put("scoreToday", sc.path("scoreToday").asInt() + add);
			sc.put("expr", sc.path("expr").asInt() + expr);
			sc.put("exprToday", sc.path("exprToday").asInt() + expr);
			return add;
		}
		return 0;
	}

	/** A time the app sends: seconds, milliseconds, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; in seconds. */
	public static long time(String text, long def) {
		if (text == null || text.trim().isEmpty())
			return def;
		String t = text.trim();
		try {
			if (t.matches("\\d+")) {
				long v = Long.parseLong(t);
				return v > 100000000000L ? v / 1000 : v;
			}
			java.time.LocalDateTime dt = t.length() > 10
					? java.time.LocalDateTime.parse(t.replace(' ', 'T').length() == 16 ? t.replace(' ', 'T') + ":00" : t.replace(' ', 'T'))
					: java.time.LocalDate.parse(t).atStartOfDay();
			return dt.atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static String today() {
		return java.time.LocalDate.now().toString();
	}

	/** Copies the named fields that the request carries onto the node. */
	public static void copy(ApiServer.Req r, ObjectNode into, String... names) {
		for (String n : names)
			if (r.p(n) != null)
				into.put(n, r.p(n));
	}

	public static List<String> split(String csv) {
		List<String> out = new ArrayList<String>();
		if (csv != null)
			for (String s : csv.split("[,;|]"))
				if (!s.trim().isEmpty())
					out.add(s.trim());
		return out;
	}

	/** ImageInfo list for image ids (the size of the generated images). */
	public static ArrayNode images(JsonNode ids) {
		ArrayNode out = JSON.createArrayNode();
		if (ids != null)
			for (JsonNode id : ids)
				out.add(o("imageId", id.asText(), "width", 640, "height", 480));
		return out;
	}

	public static List<String> texts(JsonNode arr) {
		List<String> out = new ArrayList<String>();
		if (arr != null)
			for (JsonNode n : arr)
				out.add(n.asText());
		return out;
	}

	public Map<String, String> params() {
		return req.params;
	}
}
