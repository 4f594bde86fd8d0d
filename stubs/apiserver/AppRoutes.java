/*
 * Maps the app's startup, column, portal, upload, statistics, share and feedback request paths
 * onto handlers that read and change the shared Store, and answers with JSON trees built by the
 * Store helpers. register binds each path to a lambda. startup walks the semicolon-separated part
 * names in p, sets each known part under its answer name, and adds a JSON text of hex hash codes
 * per part when p contains "digest". Uploads take two steps: upload/qiniu issues a key recorded in
 * uploadTokens, and the qiniu/ path stores the sent file Base64-encoded under that key, answering
 * 401 when the key was not issued. After each insert the stats list drops its first entry once it
 * passes 500, and the push path returns the queued pushes and then empties that list.
 */
package apiserver;

import static apiserver.Store.a;
import static apiserver.Store.o;
import static apiserver.Store.ok;
import static apiserver.Store.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The app itself: host list, startup (build parameters, version, user, columns, style, feed, community,
 * resources, counts, settings, score rules, portal items, pay methods, digest), columns, vendors, covers,
 * portal apps and regions, share texts, pushes, uploads (Qiniu), statistics and logs.
 */
class AppRoutes {

	static void register(ApiServer s) {
		final Store st = s.store;
		s.on("img/hosts", r -> st.obj("hosts"));
		s.on("www/api/app/startup", r -> startup(st, r.p("p", "build;version;user;columns"), null));
		s.on("www/api/app/info", r -> buildParam(st, r.p("appId")));
		s.on("www/api/app/res", r -> resources(st));
		s.on("www/api/app/navi", r -> st.list("clips"));
		s.on("www/api/app/clips", r -> {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode c : st.list("clips"))
				out.add(o("clipId", s(c, "itemId"), "name", s(c, "name"), "image", s(c, "image"), "type",
						c.path("type").asInt(), "template", c.path("template").asInt()));
			return out;
		});
		s.on("www/api/app/portalItems", r -> ArticleRoutes.clipPage(st, null,
				st.all("articles", x -> x.path("hot").asInt() == 1), r.p("offset")));
		s.on("www/api/app/counts", r -> counts(st));
		s.on("www/api/css", r -> o("article", s(st.obj("app"), "css")));
		s.on("www/api/version", r -> st.obj("app").get("version"));
		// the version's package (AppUpdater downloads it with progress from Content-Length): 64 KB of stand-in bytes
		s.on("www/download/*", r -> {
			byte[] apk = new byte[64 * 1024];
			for (int i = 0; i < apk.length; i++)
				apk[i] = (byte) (i * 31 + r.seg.get(0).hashCode());
			System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, apk, 0, 4);
			return apk;
		});
		s.on("www/api/vendors", r -> vendors(st));
		s.on("www/api/cover", r -> st.list("covers").size() == 0 ? null : st.list("covers").get(0));
		s.on("www/api/cover/history", r -> st.list("covers"));
		s.on("www/api/ad", r -> o("items", st.list("ads")));
		s.on("www/api/score/rules", r -> st.list("scoreRules"));
		s.on("www/api/app/pay", r -> st.list("payMethods"));
		s.on("www/api/share/appText", r -> st.obj("app").get("shareText"));
		s.on("www/api/share/heroShareText", r -> {
			JsonNode sc = st.score(st.me());
			return o("levelName", "LV" + sc.path("level").asInt(), "title", s(st.obj("app"), "name"), "text",
					s(st.me(), "name") + "在" + s(st.obj("app"), "name") + "已升到" + sc.path("level").asInt() + "级",
					"image", s(st.me(), "avatar"), "url", "http://www.appsite.example/u/" + s(st.me(), "userId"));
		});
		s.on("www/api/app/appDistrictInfo", r -> o("code", 0, "data", st.obj("app").get("district")));
		s.on("www/api/push", r -> {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode p : st.list("pushes"))
				out.add(p);
			st.list("pushes").removeAll();
			return out;
		});

		s.on("www/api/sticker/*/*", r -> ApiServer.png(r.path, r.params));
		s.on("mall/api/rest/products/recommend/*/app/*/limit/*", r -> {
			List<JsonNode> gifts = new ArrayList<JsonNode>();
			for (JsonNode g : st.list("mallGifts"))
				if (gifts.size() < Integer.parseInt(r.seg.get(2)))
					gifts.add(g);
			return o("success", true, "data", gifts);
		});

		// ---- portal (app square) and regions ----
		s.on("www/api/portal/apps", r -> portalApps(st, true));
		s.on("www/api/portal/all", r -> {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode a : st.list("portalApps"))
				out.add(o("id", s(a, "id"), "name", s(a, "name"), "icon", s(a, "icon")));
			return out;
		});
		// a bare list of AppInfo (the app parses the answer as an array)
		s.on("www/api/app/search", r -> {
			String kw = r.p("keyword", "");
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode a : portalApps(st, false).withArray("items"))
				if ((s(a, "name") + s(a, "desc")).contains(kw))
					out.add(a);
			return out;
		});
		s.on("www/api/portal/regions", r -> regions(st, null, r));
		s.on("www/api/portal/search", r -> regions(st, r.p("keyword", ""), r));
		s.on("www/api/portal/setRegion", r -> {
			ObjectNode region = st.need("regions", "id", r.p("region"));
			st.me().set("region", region);
			return region;
		});
		s.on("www/api/portal/startup", r -> o("buildParam", buildParam(st, r.p("p")), "region", st.me().get("region")));

		// ---- uploads ----
		s.on("www/api/upload/qiniu", r -> {
			String key = "u" + st.newId();
			st.obj("uploadTokens").put(key, "ok");
			return o("key", key, "token", key);
		});
		s.on("qiniu/", r -> {
			String key = r.p("key");
			if (key == null || !st.obj("uploadTokens").has(key))
				throw new ApiServer.Status(401, "bad upload token");
			st.obj("files").put(key, Base64.getEncoder().encodeToString(r.files.getOrDefault("file", new byte[0])));
			return o("key", key, "hash", Integer.toHexString(st.obj("files").path(key).asText().hashCode()));
		});
		s.on("www/api/upload/rotate", r -> ok());

		// ---- statistics, logs, feedback: recorded ----
		for (String p : new String[] { "www/api/user/click", "www/api/article/view", "www/api/clip/view",
				"www/api/product/view", "www/api/article/adView", "www/api/trace/sms", "log/api/log",
				"log/trace/push", "log/trace/op", "log/trace/pay", "log/trace/action" })
			s.on(p, r -> {
				st.list("stats").add(o("path", r.path, "params", r.params));
				if (st.list("stats").size() > 500)
					st.list("stats").remove(0);
				return ok();
			});
		s.on("www/api/feedback", r -> {
			st.list("feedback").add(o("userId", s(st.me(), "userId"), "content", r.p("content"), "time", Store.now()));
			return ok("message", "感谢您的反馈");
		});
	}

	/** The build parameters (BuildParam) of this square app, else the app's own; navType/fixNavType choose the main screen. */
	static JsonNode buildParam(Store st, String appId) {
		if (appId != null && !appId.equals(s(st.obj("app").get("buildParam"), "id")))
			for (JsonNode a : st.list("portalApps"))
				if (appId.equals(s(a, "id")))
					return o("id", Long.parseLong(appId), "name", s(a, "name"), "icon", s(a, "icon"), "desc",
							s(a, "desc"), "appType", 0, "navType", 2, "fixNavType", 0);
		return st.obj("app").get("buildParam");
	}

	static JsonNode resources(Store st) {
		ObjectNode res = st.obj("app").with("resources").deepCopy();
		List<JsonNode> heads = new ArrayList<JsonNode>();
		for (ObjectNode a : st.all("articles", x -> x.path("headline").asInt() == 1)) {
			String img = a.withArray("imageIds").size() > 0 ? a.withArray("imageIds").get(0).asText() : null;
			heads.add(o("itemId", s(a, "id"), "title", s(a, "title"), "imageId", img, "imageInfo",
					o("imageId", img, "width", 640, "height", 320)));
		}
		res.set("headLines", a(heads));
		return res;
	}

	/**
	 * The startup answer (AppStartup) with the parts that p names; token is set when a log-in made a new one.
	 * The user is always there (the device's anonymous user when nobody signed in).
	 */
	static ObjectNode startup(Store st, String p, String token) {
		ObjectNode out = o("result", 0, "auth", 0);
		if (token != null)
			out.put("token", token);
		else if (st.anonymous())
			out.put("token", st.login(st.me()));
		ObjectNode digest = o();
		for (String part : p.split(";")) {
			JsonNode v = null;
			String name = part;
			switch (part) {
			case "build":
				name = "buildParam";
				v = buildParam(st, st.req.header("app"));
				break;
			case "version":
				v = st.obj("app").get("version");
				break;
			case "user":
				v = UserRoutes.me(st, st.me(), true);
				break;
			case "columns":
				v = st.list("clips");
				break;
			case "css":
				v = o("article", s(st.obj("app"), "css"));
				break;
			case "feed":
				v = ArticleRoutes.feeds(st, "0");
				break;
			case "contrib":
				v = ArticleRoutes.contribs(st, st.all("articles", x -> "contrib".equals(s(x, "kind"))), "0", 20);
				break;
			case "resources":
				v = resources(st);
				break;
			case "counts":
				v = counts(st);
				break;
			case "setting":
				v = o("dmURL", "http://www.appsite.example/dm");
				break;
			case "score":
				name = "scoreRules";
				v = st.list("scoreRules");
				break;
			case "items":
				v = ArticleRoutes.clipPage(st, null, st.all("articles", x -> x.path("hot").asInt() == 1), "0");
				break;
			case "pay":
				v = st.list("payMethods");
				break;
			default:
				continue;
			}
			if (v != null) {
				out.set(name, v);
				digest.put(part, Integer.toHexString(v.toString().hashCode()));
			}
		}
		if (p.contains("digest"))
			out.put("digest", digest.toString());
		return out;
	}

	/** Badge counts (AppCounts) of the current user: unread comments and messages, orders, community. */
	static ObjectNode counts(Store st) {
		String uid = s(st.me(), "userId");
		int comments = 0, messages = 0;
		for (JsonNode m : st.list("messages"))
			if (uid.equals(s(m, "to")) && !m.path("read").asBoolean()) {
				if ("message".equals(s(m, "type")))
					messages++;
				else
					comments++;
			}
		int orders = st.all("orders", o -> uid.equals(s(o, "userId")) && o.path("status").asInt() == 1).size();
		int service = st.all("serviceOrders", o -> uid.equals(s(o, "userId")) && o.path("order_status_id").asInt() == 1)
				.size();
		ObjectNode time = o();
		for (JsonNode a : st.list("articles"))
			if (s(a, "clipId") != null && a.path("articleTime").asLong() > time.path(s(a, "clipId")).asLong())
				time.put(s(a, "clipId"), "" + a.path("articleTime").asLong());
		return o("time", time, "user", o("level", st.score(st.me()).path("level").asInt(), "comments", comments, "messages", messages,
				"msg", messages, "orders", orders, "shops", 0, "myService", service), "contrib",
				o("comment", ArticleRoutes.newContribComments(st), "reply", 0, "star", 0), "mpNewCount", 0,
				"contribNewCount", 0);
	}

	/**
	 * The sign-in vendors (VoVendor) with the user's bindings; a vendor's secret goes out as the client
	 * decodes it: Base64 of the secret's bytes XOR the key's (UTF-8, key repeated).
	 */
	static List<JsonNode> vendors(Store st) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode v : st.list("vendors")) {
			ObjectNode x = (ObjectNode) v.deepCopy();
			JsonNode key = v.get("key");
			if (key != null && s(key, "secret") != null) {
				byte[] sec = s(key, "secret").getBytes(StandardCharsets.UTF_8);
				byte[] k = s(key, "token").getBytes(StandardCharsets.UTF_8);
				for (int i = 0; i < sec.length; i++)
					sec[i] ^= k[i % k.length];
				((ObjectNode) x.get("key")).put("secret", Base64.getEncoder().encodeToString(sec));
			}
			x.put("binded", st.me().with("bindings").has(s(v, "id")) ? 1 : 0);
			out.add(x);
		}
		return out;
	}

	static ObjectNode portalApps(Store st, boolean markedOnly) {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (JsonNode a : st.list("portalApps")) {
			boolean marked = st.me().with("bookmarks").has(s(a, "id"));
			if (!markedOnly || marked || a.path("default").asBoolean())
				items.add(o("id", s(a, "id"), "name", s(a, "name"), "icon", s(a, "icon"), "desc", s(a, "desc"),
						"marked", marked));
		}
		return o("items", items, "next", "-1");
	}

	static ObjectNode regions(Store st, String keyword, ApiServer.Req r) {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (JsonNode g : st.list("regions"))
			if (keyword == null || s(g, "name").contains(keyword))
				items.add(g);
		String[] next = new String[1];
		return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
	}
}
