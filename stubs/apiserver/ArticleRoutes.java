/*
 * Serves articles, comments, likes, community posts and second-hand goods from the Store's
 * "articles" and "comments" lists, and register binds each path to a lambda over the shared Store.
 * Lookups go through article, which tries id, then itemId, then answers 404. view shapes each
 * answer: it copies the stored node, drops the mark lists and adds counts and the current user's
 * marks. Lists are ordered by sortNew (higher pin first, then newer articleTime) and cut by
 * Store.page. Edits and removals of an article pass through mine, which answers 403 unless the
 * current user created it or has a nonzero role. toggle first removes every copy of the user's id
 * from a mark list and then adds one copy if asked. addComment numbers the new comment one past
 * the article's highest floor and awards points. It also queues a message to the parent comment's
 * author, or else to the article's creator, unless that is the current user.
 */
package apiserver;

import static apiserver.Store.a;
import static apiserver.Store.fail;
import static apiserver.Store.o;
import static apiserver.Store.ok;
import static apiserver.Store.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reading and writing: columns' articles, article bodies, comments, likes/agrees/stars, reports, shares,
 * search, posts (articles, community posts, second-hand goods) and the grab (lucky draw) articles.
 * Articles are the "articles" list of the data; community posts and second-hand goods are articles too
 * (kind "contrib" / a "secondHand" block), so comments and likes work on all of them alike.
 */
class ArticleRoutes {

	static final int PAGE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		// ---- reading ----
		s.on("www/api/clip/items", r -> clipItems(st, r.p("clipId"), r.p("tagId"), !"0".equals(r.p("image")),
				r.p("offset")));
		s.on("www/api/user/feeds", r -> feeds(st, r.p("offset")));
		s.on("www/api/article/body", r -> {
			ObjectNode a = article(st, r.p("articleId"));
			a.put("views", a.path("views").asInt() + 1);
			ObjectNode v = view(st, a);
			if ("1".equals(r.p("comments")))
				v.set("cmts", comments(st, s(a, "id"), "0", 0, null, r.i("sort", 1), 0));
			return v;
		});
		s.on("www/api/article/cmt", r -> comments(st, r.p("articleId"), r.p("maxId"), r.i("type", 0), r.p("author"),
				r.i("sort", 1), r.i("entityType", 0)));
		s.on("www/api/issue", r -> {
			ObjectNode a = article(st, r.p("itemId"));
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode x : st.all("articles", x -> s(a, "id").equals(s(x, "issueId"))))
				items.add(view(st, x));
			return o("issue", view(st, a), "items", items);
		});
		s.on("www/api/search/article", r -> {
			String kw = r.p("keyword", "");
			String clip = r.p("clipId");
			List<ObjectNode> found = st.all("articles", x -> (clip == null || clip.equals(s(x, "clipId")))
					&& (s(x, "title") + " " + s(x, "content")).contains(kw) && !x.has("secondHand"));
			sortNew(found);
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode x : st.page(found, r.p("offset"), PAGE, next))
				items.add(feedItem(st, x));
			st.me().withArray("searches").add(kw);
			return o("article", o("items", items, "count", found.size(), "next", next[0]));
		});
		s.on("www/api/search/hotKeyword", r -> st.list("hotKeywords"));
		s.on("www/api/user/informReasons", r -> st.list("informReasons"));
		s.on("www/api/article/agreedUsers", r -> {
			ObjectNode a = article(st, r.p("id"));
			List<JsonNode> users = new ArrayList<JsonNode>();
			for (JsonNode u : a.withArray("agrees")) {
				ObjectNode info = st.userInfo(u.asText());
				if (info != null)
					users.add(info.put("actionTime", a.path("agreeTimes").path(u.asText()).asLong(a.path("articleTime").asLong()) * 1000));
			}
			String[] next = new String[1];
			return o("items", st.page(users, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/article/liked", r -> o("liked", has(article(st, r.p("articleId")), "likes", st.me())));
		s.on("www/api/my/liked", r -> liked(st, s(st.me(), "userId"), r.p("offset")));
		s.on("www/api/user/likes", r -> liked(st, r.p("userId"), r.p("offset")));
		s.on("www/api/user/commentArticles", r -> {
			String uid = r.p("userId");
			List<ObjectNode> list = st.all("articles",
					x -> !st.all("comments", c -> s(x, "id").equals(s(c, "articleId")) && uid.equals(s(c, "userId")))
							.isEmpty());
			return clipPage(st, null, list, r.p("offset"));
		});
		s.on("www/api/user/posts", r -> {
			String uid = r.p("userId");
			List<ObjectNode> list = st.all("articles", x -> uid.equals(s(x, "creator")));
			sortNew(list);
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode x : st.page(list, r.p("offset"), r.i("size", PAGE), next))
				items.add(view(st, x));
			return o("items", items, "next", next[0]);
		});

		// ---- likes, agrees, stars, comment likes ----
		s.on("www/api/article/like", r -> {
			ObjectNode a = article(st, r.p("articleId"));
			boolean dislike = "1".equals(r.p("type"));
			toggle(a, dislike ? "dislikes" : "likes", st.me(), true);
			toggle(a, dislike ? "likes" : "dislikes", st.me(), false);
			return ok("likes", a.withArray("likes").size());
		});
		s.on("www/api/article/reset", r -> {
			ObjectNode a = article(st, r.p("articleId"));
			toggle(a, "likes", st.me(), false);
			toggle(a, "dislikes", st.me(), false);
			return ok("likes", a.withArray("likes").size());
		});
		s.on("www/api/article/agree", r -> {
			ObjectNode a = article(st, r.p("articleId"));
			toggle(a, "agrees", st.me(), !"0".equals(r.p("action")) && !"cancel".equals(r.p("action")));
			a.with("agreeTimes").put(s(st.me(), "userId"), Store.now());
			return ok("likes", a.withArray("agrees").size());
		});
		s.on("www/api/article/star", r -> {
			ObjectNode a = article(st, r.p("articleId"));
			toggle(a, "stars", st.me(), !"0".equals(r.p("action")) && !"cancel".equals(r.p("action")));
			return ok("likes", a.withArray("stars").size());
		});
		s.on("www/api/article/likeComment", r -> {
			ObjectNode c = st.need("comments", "id", r.p("commentId"));
			toggle(c, "likes", st.me(), !"0".equals(r.p("action")));
			return ok();
		});

		// ---- comments ----
		s.on("www/api/article/comment", r -> {
			// a shop's or a place's comments (OrderCommentsActivity) come with type "shop" and its id
			boolean shop = "shop".equals(r.p("type"));
			ObjectNode a = !shop ? article(st, r.p("articleId")) : st.find("shops", "itemId", r.p("articleId")) != null
					? ShopRoutes.shop(st, r.p("articleId")) : st.need("spItems", "id", r.p("articleId"));
			if (a.path("cmtAble").asInt(1) == 0 || a.path("closed").asInt() == 1)
				return fail(1, "该文章已关闭评论");
			ObjectNode c = addComment(st, s(a, a.has("id") ? "id" : "itemId"), r.p("text"), r.p("commentId"), r.p("images"),
					r.i("type", 0), 0);
			if ("1".equals(r.p("share")))
				a.put("shares", a.path("shares").asInt() + 1);
			return ok("comment", comment(st, c));
		});
		s.on("www/api/audio/upload", r -> {
			ObjectNode c = addComment(st, r.p("articleId"), r.p("text"), r.p("commentId"), null, 1,
					r.i("len", 0));
			c.put("audioId", s(c, "id"));
			st.obj("files").put(s(c, "id"), java.util.Base64.getEncoder().encodeToString(
					r.files.getOrDefault("data", r.files.getOrDefault("file", new byte[0]))));
			return comment(st, c);
		});
		s.on("www/api/audio", r -> {
			String data = s(st.obj("files"), r.p("audioId"));
			if (data == null)
				throw new ApiServer.Status(404, "no audio");
			return java.util.Base64.getDecoder().decode(data);
		});
		s.on("www/api/user/removeComment", r -> {
			ObjectNode c = st.need("comments", "id", r.p("commentId"));
			ObjectNode a = st.find("articles", "id", s(c, "articleId"));
			if (!s(c, "userId").equals(s(st.me(), "userId")) && (a == null
					|| !s(st.me(), "userId").equals(s(a, "creator"))) && st.me().path("role").asInt() == 0)
				return fail(1, "只能删除自己的评论");
			st.remove("comments", "id", s(c, "id"));
			return ok();
		});
		s.on("www/api/user/inform", r -> {
			st.list("reports").add(o("id", r.p("id"), "type", r.p("type"), "message", r.p("message"), "userId",
					s(st.me(), "userId"), "time", Store.now()));
			return ok("message", "举报成功");
		});
		s.on("www/api/contrib/markRead", r -> {
			st.me().put("contribSeen", Store.now());
			return ok();
		});

		// ---- shares ----
		for (String path : new String[] { "www/api/share/article", "www/api/share/user", "www/api/share/app" })
			s.on(path, r -> {
				ObjectNode a = r.p("articleId") == null ? null : st.find("articles", "id", r.p("articleId"));
				if (a != null)
					a.put("shares", a.path("shares").asInt() + 1);
				st.list("shares").add(o("path", r.path, "target", r.p("target", r.p("targets")), "text",
						r.p("text"), "userId", s(st.me(), "userId")));
				st.award(st.me(), "share");
				return ok();
			});

		// ---- posting ----
		s.on("www/api/clip/post", r -> {
			// user posts name their column as target (clipId "0"); an editor's article may name it as clipId
			ObjectNode clip = st.find("clips", "itemId", r.p("clipId"));
			if (clip == null)
				clip = st.need("clips", "itemId", r.p("target"));
			ObjectNode a = newArticle(st, s(clip, "itemId"), r.p("title"), r.p("text"), r.p("imageId"));
			a.put("note", r.p("note"));
			if ("1".equals(r.p("card")))
				a.set("contact", UserRoutes.contact(st).without("userId"));
			Store.copy(r, a, "loc", "tagId", "issueId");
			if (r.p("typeId") != null) {
				ObjectNode sh = a.with("secondHand");
				sh.put("typeId", r.p("typeId"));
				sh.put("tradeType", r.i("tradeType", 0));
				sh.put("salePrice", r.d("salePrice", 0));
				sh.put("oldPrice", r.d("oldPrice", 0));
				sh.put("qualityLevel", r.i("qualityLevel", 0));
				sh.put("esposureTime", Store.now());
				return ok("data", o("id", s(a, "id"), "title", s(a, "title"), "shareText", s(a, "title"),
						"imageId", s(a, "imageId"), "cuttURL", url(a)));
			}
			int score = st.award(st.me(), "first_post") + st.award(st.me(), "post");
			return ok("data", o("itemId", s(a, "itemId"), "articleId", s(a, "id"), "title", s(a, "title"),
					"shareText", s(a, "title"), "cuttUrl", url(a)), "number", score);
		});
		s.on("www/api/clip/editText", r -> {
			ObjectNode a = article(st, r.p("itemId"));
			return o("title", s(a, "title"), "text", s(a, "content"), "imageIds", a.withArray("imageIds"),
					"contact", a.get("contact"));
		});
		s.on("www/api/clip/update", r -> {
			ObjectNode a = mine(st, article(st, r.p("itemId")));
			Store.copy(r, a, "title");
			if (r.p("text") != null)
				a.put("content", r.p("text"));
			if (r.p("name") != null || r.p("phone") != null)
				a.set("contact", o("name", r.p("name"), "address", r.p("address"), "phone", r.p("phone")));
			a.put("updateTime", Store.now());
			return ok();
		});
		s.on("www/api/user/removeItem", r -> {
			ObjectNode a = mine(st, article(st, r.p("itemId")));
			st.remove("articles", "id", s(a, "id"));
			return ok();
		});
		s.on("www/api/article/trade", r -> {
			ObjectNode a = mine(st, article(st, r.p("itemId")));
			a.with("secondHand").put("tradeColse", "close".equals(r.p("action")));
			return view(st, a);
		});
		s.on("www/api/secondHand/reExposed", r -> {
			ObjectNode a = mine(st, article(st, r.p("itemId")));
			a.with("secondHand").put("esposureTime", Store.now());
			a.put("articleTime", Store.now());
			return ok();
		});

		// ---- community (contrib) posts ----
		s.on("www/api/contrib/post", r -> {
			ObjectNode a = newArticle(st, null, null, r.p("text"), r.p("image"));
			a.put("kind", "contrib");
			Store.copy(r, a, "loc");
			st.award(st.me(), "first_post");
			return ok("message", s(a, "id"));
		});
		s.on("www/api/contrib/update", r -> {
			ObjectNode a = mine(st, article(st, r.p("id")));
			a.put("content", r.p("text"));
			if (r.p("image") != null)
				a.set("imageIds", a(Store.split(r.p("image"))));
			a.put("updateTime", Store.now());
			return ok();
		});
		s.on("www/api/contrib/destroy", r -> {
			mine(st, article(st, r.p("contribId")));
			st.remove("articles", "id", r.p("contribId"));
			return ok();
		});
		s.on("www/api/contrib/confirm", r -> {
			ObjectNode a = article(st, r.p("contribId"));
			st.need("clips", "itemId", r.p("clipId"));
			a.remove("kind");
			a.put("clipId", r.p("clipId"));
			Store.copy(r, a, "title", "note", "tagId");
			if (r.p("text") != null)
				a.put("content", r.p("text"));
			return ok();
		});
		for (String path : new String[] { "list", "changed", "byme", "liked" })
			s.on("www/api/contrib/" + path, r -> {
				String uid = s(st.me(), "userId");
				String clip = r.p("filter", "0");
				List<ObjectNode> list = st.all("articles", x -> "contrib".equals(s(x, "kind"))
						&& ("0".equals(clip) || clip.equals(s(x, "clipId")))
						&& (!path.equals("byme") || uid.equals(s(x, "creator")))
						&& (!path.equals("liked") || has(x, "agrees", st.me()))
						&& !blocked(st, s(x, "creator")));
				return contribs(st, list, r.p("offset"), r.i("size", 20));
			});
		s.on("www/api/contrib/byUser", r -> {
			String uid = r.p("userId");
			return contribs(st, st.all("articles", x -> "contrib".equals(s(x, "kind")) && uid.equals(s(x, "creator"))),
					r.p("offset"), r.i("size", 20));
		});
		s.on("www/api/contrib/activity", r -> {
			String uid = s(st.me(), "userId");
			st.me().put("contribSeen", Store.now());
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode c : st.all("comments", c -> {
				ObjectNode a = st.find("articles", "id", s(c, "articleId"));
				return a != null && "contrib".equals(s(a, "kind")) && uid.equals(s(a, "creator"))
						&& !uid.equals(s(c, "userId"));
			})) {
				ObjectNode a = st.find("articles", "id", s(c, "articleId"));
				items.add(o("id", s(c, "id"), "type", 1, "time", c.path("createTime").asLong(), "user",
						UserRoutes.me(st, st.user(s(c, "userId")), false), "post", contrib(st, a), "comment",
						comment(st, c)));
			}
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/contrib/block", r -> {
			st.me().withArray("blocked").add(r.p("uid"));
			return ok();
		});
		s.on("www/api/contrib/removeBlock", r -> {
			ArrayNode b = st.me().withArray("blocked");
			for (int i = b.size() - 1; i >= 0; i--)
				if (b.get(i).asText().equals(r.p("uid")))
					b.remove(i);
			return ok();
		});
		s.on("www/api/contrib/listBlock", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (JsonNode uid : st.me().withArray("blocked")) {
				ObjectNode u = st.user(uid.asText());
				if (u != null)
					items.add(o("userId", s(u, "userId"), "name", s(u, "name"), "avatar", s(u, "avatar")));
			}
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});

		// ---- second-hand market ----
		s.on("www/api/secondHand/getAllSecondHandTypes", r -> st.list("secondHandTypes"));
		s.on("www/api/secondHand/portalData", r -> {
			List<JsonNode> types = new ArrayList<JsonNode>();
			for (JsonNode t : st.list("secondHandTypes"))
				types.add(o("id", s(t, "id"), "name", s(t, "name"), "icon", s(t, "icon")));
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode x : secondHands(st, r))
				items.add(view(st, x));
			return o("secondHandTypeList", types, "articles", items.subList(0, Math.min(items.size(), PAGE)));
		});
		for (String path : new String[] { "getSecondHands", "searchSecondHands" })
			s.on("www/api/secondHand/" + path, r -> {
				List<ObjectNode> list = secondHands(st, r);
				String[] next = new String[1];
				List<JsonNode> items = new ArrayList<JsonNode>();
				for (ObjectNode x : st.page(list, r.p("offset"), r.i("per_page", PAGE), next))
					items.add(view(st, x));
				return o("articles", items, "next", Integer.parseInt(next[0]));
			});
		s.on("www/api/user/mySecondHand", r -> {
			String uid = r.p("userId", s(st.me(), "userId")), trade = r.p("tradeType");
			List<ObjectNode> list = st.all("articles", x -> x.has("secondHand") && uid.equals(s(x, "creator"))
					&& (trade == null || trade.equals(s(x.get("secondHand"), "tradeType"))));
			sortNew(list);
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode x : st.page(list, r.p("offset"), r.i("size", PAGE), next))
				items.add(view(st, x));
			return o("items", items, "next", next[0]);
		});
	}

	// ---- the article store ----

	static ObjectNode article(Store st, String id) {
		ObjectNode a = st.find("articles", "id", id);
		if (a == null)
			a = st.find("articles", "itemId", id);
		if (a == null)
			throw new ApiServer.Status(404, "文章不存在");
		return a;
	}

	/** The article, if the current user wrote it (or is an editor). */
	static ObjectNode mine(Store st, ObjectNode a) {
		if (!s(st.me(), "userId").equals(s(a, "creator")) && st.me().path("role").asInt() == 0)
			throw new ApiServer.Status(403, "只能修改自己发布的内容");
		return a;
	}

	static ObjectNode newArticle(Store st, String clipId, String title, String text, String imageIds) {
		String id = st.newId();
		List<String> images = Store.split(imageIds);
		ObjectNode a = o("id", id, "itemId", id, "clipId", clipId, "title", title, "content", text == null ? "" : text,
				"type", images.isEmpty() ? 2 : 1, "imageIds", images, "creator", s(st.me(), "userId"),
				"articleTime", Store.now(), "updateTime", Store.now());
		st.list("articles").insert(0, a);
		return a;
	}

	static boolean has(ObjectNode n, String list, ObjectNode user) {
		for (JsonNode x : n.withArray(list))
			if (x.asText().equals(s(user, "userId")))
				return true;
		return false;
	}

	static void toggle(ObjectNode n, String list, ObjectNode user, boolean on) {
		ArrayNode arr = n.withArray(list);
		for (int i = arr.size() - 1; i >= 0; i--)
			if (arr.get(i).asText().equals(s(user, "userId")))
				arr.remove(i);
		if (on)
			arr.add(s(user, "userId"));
	}

	static boolean blocked(Store st, String userId) {
		for (JsonNode b : st.me().withArray("blocked"))
			if (b.asText().equals(userId))
				return true;
		return false;
	}

	static void sortNew(List<ObjectNode> list) {
		list.sort(Comparator.comparingInt((ObjectNode x) -> -x.path("pin").asInt())
				.thenComparingLong(x -> -x.path("articleTime").asLong()));
	}

	static String url(ObjectNode a) {
		return "http://www.appsite.example/article/" + s(a, "id");
	}

	static List<ObjectNode> commentsOf(Store st, String articleId) {
		return st.all("comments", c -> articleId.equals(s(c, "articleId")));
	}

	/** The article as the app reads it (ArticleBvo / VoArticleDetail), with the counts and the user's marks. */
	static ObjectNode view(Store st, ObjectNode a) {
		ObjectNode v = a.deepCopy();
		for (String f : new String[] { "likes", "dislikes", "agrees", "stars", "views", "shares", "kind", "creator",
				"tagId", "hot" })
			v.remove(f);
		ArrayNode ids = a.withArray("imageIds");
		v.set("images", Store.images(ids));
		if (ids.size() > 0 && !a.has("imageId"))
			v.put("imageId", ids.get(0).asText());
		v.set("creator", st.userInfo(s(a, "creator")));
		// the article screen the app opens goes by cat: 9 second-hand goods, 7 (with entity) a grab, 4 an issue
		if (!a.has("cat") && a.has("secondHand"))
			v.put("cat", 9);
		if (!a.has("cat") && a.has("grab"))
			v.put("cat", 7);
		if (v.path("cat").asInt() == 7 || v.path("cat").asInt() == 4)
			if (!a.has("entity"))
				v.put("entity", s(a, "id"));
		// a community post is in no column: it is from the community (the contrib column, type 4), as the app shows it
		ObjectNode clip = "contrib".equals(s(a, "kind")) ? st.find("clips", "type", "4")
				: st.find("clips", "itemId", s(a, "clipId"));
		v.put("clipName", clip == null ? null : s(clip, "name"));
		if (!a.has("updateTime"))
			v.put("updateTime", a.path("articleTime").asLong());
		v.put("url", url(a));
		v.put("cuttURL", url(a));
		v.put("shareText", s(a, "title") == null ? s(a, "content") : s(a, "title"));
		if (!a.has("cmtAble"))
			v.put("cmtAble", 1);
		if (!a.has("likeAble"))
			v.put("likeAble", 1);
		v.put("share", 1);
		int comments = commentsOf(st, s(a, "id")).size();
		v.set("stat", o("views", a.path("views").asInt(), "likes", a.withArray("likes").size(), "shares",
				a.path("shares").asInt(), "comments", comments, "agrees", a.withArray("agrees").size()));
		v.put("like", has(a, "likes", st.me()) ? 1 : has(a, "dislikes", st.me()) ? -1 : 0);
		v.put("agreed", has(a, "agrees", st.me()));
		v.put("starred", has(a, "stars", st.me()));
		v.put("commented", commentsOf(st, s(a, "id")).stream()
				.anyMatch(c -> s(c, "userId").equals(s(st.me(), "userId"))) ? 1 : 0);
		List<JsonNode> agreeUsers = new ArrayList<JsonNode>();
		for (JsonNode u : a.withArray("agrees"))
			if (agreeUsers.size() < 8 && st.userInfo(u.asText()) != null)
				agreeUsers.add(st.userInfo(u.asText()));
		v.set("agreeUsers", a(agreeUsers));
		String text = s(a, "content") == null ? "" : s(a, "content").replaceAll("<[^>]*>", "");
		v.put("summary", text.length() > 60 ? text.substring(0, 60) : text);
		return v;
	}

	/** A comment as the app reads it (CommentBvo). */
	static ObjectNode comment(Store st, ObjectNode c) {
		ObjectNode u = st.user(s(c, "userId"));
		ObjectNode v = o("id", s(c, "id"), "userId", s(c, "userId"), "name", s(u, "name"), "image", s(u, "avatar"),
				"text", s(c, "text"), "createTime", c.path("createTime").asLong(), "type", c.path("type").asInt(),
				"seconds", c.path("seconds").asInt(), "floor", c.path("floor").asInt(), "images", s(c, "images"),
				"userLevel", u == null ? 1 : u.path("level").asInt(1), "likes", c.withArray("likes").size(), "liked",
				has(c, "likes", st.me()) ? 1 : 0, "hot", c.withArray("likes").size() >= 3 ? 1 : 0, "pin",
				c.path("pin").asInt());
		ObjectNode parent = st.find("comments", "id", s(c, "parent"));
		if (parent != null)
			v.set("quote", o("userId", s(parent, "userId"), "name", s(st.user(s(parent, "userId")), "name"),
					"message", s(parent, "text"), "floor", parent.path("floor").asInt()));
		return v;
	}

	static ObjectNode addComment(Store st, String articleId, String text, String parent, String images, int type,
			int seconds) {
		int floor = commentsOf(st, articleId).stream().mapToInt(c -> c.path("floor").asInt()).max().orElse(0) + 1;
		ObjectNode c = o("id", st.newId(), "articleId", articleId, "userId", s(st.me(), "userId"), "text", text,
				"parent", parent, "images", images, "type", type, "seconds", seconds, "floor", floor, "createTime",
				Store.now());
		st.list("comments").add(c);
		st.award(st.me(), "comment");
		ObjectNode a = st.find("articles", "id", articleId);
		String to = parent != null && st.find("comments", "id", parent) != null
				? s(st.find("comments", "id", parent), "userId") : a == null ? null : s(a, "creator");
		if (to != null && !to.equals(s(st.me(), "userId")))
			st.list("messages").add(o("id", st.newId(), "to", to, "from", s(st.me(), "userId"), "type",
					"comment", "articleId", articleId, "commentId", s(c, "id"), "text", text,
					"time", Store.now()));
		return c;
	}

	/**
	 * A page of comments (CommentBvos): after the comment maxId ("0" for the first page), newest first (sort 0,
	 * 最新评论) or oldest first; type is the source filter (0 all, 1 written in the app, 2 from Weibo), author
	 * keeps one user's.
	 */
	static ObjectNode comments(Store st, String articleId, String maxId, int type, String author, int sort,
			int entityType) {
		ObjectNode a = st.find("articles", "id", articleId);
		List<ObjectNode> list = st.all("comments", c -> articleId.equals(s(c, "articleId"))
				&& (author == null || author.isEmpty() || author.equals(s(c, "userId")))
				&& (type == 0 || (type == 1) == !"weibo".equals(s(c, "source"))) && !blocked(st, s(c, "userId")));
		list.sort(Comparator.comparingInt(c -> (sort == 0 ? -1 : 1) * c.path("floor").asInt()));
		int from = 0;
		for (int i = 0; i < list.size(); i++)
			if (s(list.get(i), "id").equals(maxId))
				from = i + 1;
		List<JsonNode> items = new ArrayList<JsonNode>(), hot = new ArrayList<JsonNode>();
		for (ObjectNode c : list.subList(from, Math.min(list.size(), from + 20)))
			items.add(comment(st, c));
		if (from == 0)
			for (ObjectNode c : list)
				if (c.withArray("likes").size() >= 3)
					hot.add(comment(st, c));
		String next = from + 20 < list.size() ? s(list.get(from + 19), "id") : "-1";
		return o("next", next, "total", "" + list.size(), "likes", a == null ? 0 : a.withArray("likes").size(),
				"items", items, "hot", hot);
	}

	/**
	 * A page of a column (ClipItemPage): its articles, newest first, pinned ones on top; without images
	 * (image=0, the no-image mode) the articles come without their image lists.
	 */
	static ObjectNode clipItems(Store st, String clipId, String tagId, boolean withImages, String offset) {
		ObjectNode clip = st.need("clips", "itemId", clipId);
		List<ObjectNode> list = st.all("articles", x -> clipId.equals(s(x, "clipId")) && !"contrib".equals(s(x, "kind"))
				&& (tagId == null || tagId.isEmpty() || tagId.equals(s(x, "tagId"))));
		ObjectNode page = clipPage(st, clip, list, offset);
		if (!withImages)
			for (JsonNode a : page.withArray("articles")) {
				((ObjectNode) a).remove("images");
				((ObjectNode) a).remove("imageId");
			}
		return page;
	}

	static ObjectNode clipPage(Store st, ObjectNode clip, List<ObjectNode> list, String offset) {
		sortNew(list);
		String[] next = new String[1];
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode x : st.page(list, offset, PAGE, next))
			items.add(view(st, x));
		ObjectNode page = o("articles", items, "next", next[0]);
		if (clip != null)
			page.set("clip", o("clipId", s(clip, "itemId"), "name", s(clip, "name"), "image", s(clip, "image"), "type",
					clip.path("type").asInt(), "template", clip.path("template").asInt()));
		return page;
	}

	static ObjectNode liked(Store st, String userId, String offset) {
		ObjectNode u = st.user(userId);
		return clipPage(st, null, st.all("articles", x -> u != null && has(x, "likes", u)), offset);
	}

	/** The feed (VoUserFeeds): the articles marked hot, across the columns. */
	static ObjectNode feeds(Store st, String offset) {
		List<ObjectNode> list = st.all("articles", x -> x.path("hot").asInt() == 1);
		sortNew(list);
		String[] next = new String[1];
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode x : st.page(list, offset, PAGE, next))
			items.add(feedItem(st, x));
		return o("items", items, "next", next[0]);
	}

	static ObjectNode feedItem(Store st, ObjectNode a) {
		ObjectNode clip = st.find("clips", "itemId", s(a, "clipId"));
		return o("feedId", s(a, "id"), "hot", a.path("hot").asInt(), "clip", clip == null ? null
				: o("clipId", s(clip, "itemId"), "name", s(clip, "name"), "image", s(clip, "image"), "type",
						clip.path("type").asInt()), "article", view(st, a));
	}

	/** A community post (ContribBvo). */
	static ObjectNode contrib(Store st, ObjectNode a) {
		ObjectNode v = view(st, a);
		ObjectNode u = st.user(s(a, "creator"));
		List<JsonNode> cs = new ArrayList<JsonNode>();
		for (ObjectNode c : commentsOf(st, s(a, "id")))
			cs.add(comment(st, c));
		return o("id", s(a, "id"), "itemId", s(a, "itemId"), "title", s(a, "title"), "text", s(a, "content"),
				"imageIds", a.withArray("imageIds"), "images", v.get("images"), "creater", s(a, "creator"), "createrName",
				s(u, "name"), "user", UserRoutes.me(st, u, false), "createTime", a.path("articleTime").asLong(),
				"updateTime", a.path("updateTime").asLong(), "pin", a.path("pin").asInt(), "shareText",
				s(v, "shareText"), "shareUrl", url(a), "stat", v.get("stat"), "comments", cs, "agreed",
				v.path("agreed").asBoolean(), "starred", v.path("starred").asBoolean());
	}

	static ObjectNode contribs(Store st, List<ObjectNode> list, String offset, int size) {
		sortNew(list);
		String[] next = new String[1];
		List<JsonNode> items = new ArrayList<JsonNode>(), users = new ArrayList<JsonNode>();
		for (ObjectNode x : st.page(list, offset, size, next)) {
			items.add(contrib(st, x));
			users.add(UserRoutes.me(st, st.user(s(x, "creator")), false));
		}
		return o("items", items, "users", users, "next", next[0], "counts",
				o("comment", newContribComments(st), "reply", 0, "star", 0));
	}

	/** Others' comments on the user's community posts since the user last looked (contrib/activity). */
	static int newContribComments(Store st) {
		String uid = s(st.me(), "userId");
		long seen = st.me().path("contribSeen").asLong();
		int n = 0;
		for (ObjectNode c : st.all("comments", c -> !uid.equals(s(c, "userId")) && c.path("createTime").asLong() > seen)) {
			ObjectNode a = st.find("articles", "id", s(c, "articleId"));
			if (a != null && "contrib".equals(s(a, "kind")) && uid.equals(s(a, "creator")))
				n++;
		}
		return n;
	}

	/** Second-hand goods filtered as the market's list and search ask. */
	static List<ObjectNode> secondHands(Store st, ApiServer.Req r) {
		String kw = r.p("keyword"), type = blank(r.p("typeId")), clip = blank(r.p("clipId")), trade = blank(r.p("tradeType"));
		boolean havePrice = "1".equals(r.p("havePrice"));
		double lo = r.d("lowestPrice", 0), hi = r.d("highestPrice", 0);
		List<ObjectNode> list = st.all("articles", x -> {
			JsonNode sh = x.get("secondHand");
			if (sh == null || sh.path("tradeColse").asBoolean())
				return false;
			double price = sh.path("salePrice").asDouble();
			return (kw == null || (s(x, "title") + s(x, "content")).contains(kw))
					&& (type == null || type.isEmpty() || "0".equals(type) || type.equals(s(sh, "typeId")))
					&& (clip == null || clip.isEmpty() || clip.equals(s(x, "clipId")))
					&& (trade == null || trade.equals(s(sh, "tradeType")))
					&& (!havePrice || price > 0) && price >= lo && (hi <= 0 || price <= hi)
					&& (!"1".equals(r.p("onlyNew")) || sh.path("qualityLevel").asInt() >= 9);
		});
		// the sort tab: 0 last updated, 1 newest, 3 cheapest, 2 dearest
		switch (r.p("orderType", "0")) {
		case "1":
			list.sort(Comparator.comparingLong(x -> -x.path("articleTime").asLong()));
			break;
		case "2":
			list.sort(Comparator.comparingDouble(x -> -x.path("secondHand").path("salePrice").asDouble()));
			break;
		case "3":
			list.sort(Comparator.comparingDouble(x -> x.path("secondHand").path("salePrice").asDouble()));
			break;
		default:
			list.sort(Comparator.comparingLong(x -> -Math.max(x.path("updateTime").asLong(),
					x.path("secondHand").path("esposureTime").asLong())));
		}
		return list;
	}

	/** A field the app leaves empty (it may send the text "null"). */
	static String blank(String v) {
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}
}
