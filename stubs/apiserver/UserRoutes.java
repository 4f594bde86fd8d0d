/*
 * Answers the app's account, profile, score, message-centre, wallet and chat calls from the
 * in-memory store, reading the request's user from the store as it was set for that request. Only
 * the two wx/sns routes imitate a public API, WeChat's OAuth web authorisation, and they answer
 * from the store's wxCodes and wxUsers entries instead of from WeChat.
 */
package apiserver;

import static apiserver.Store.fail;
import static apiserver.Store.o;
import static apiserver.Store.ok;
import static apiserver.Store.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Accounts: log-in and log-out, SMS codes (the "sms" list of the store is the outbox a test reads), sign-up,
 * passwords, phone binding, SNS binding (and WeChat's OAuth API), the profile, score, sign-in and its
 * history, the message centre, the shop token, the wallet, and the app's private messages and groups (mp).
 */
class UserRoutes {

	static final Random RANDOM = new Random();
	/** The message kinds, in the order of the app's Message.MessageType. */
	static final String[] MESSAGE_TYPES = { "system", "follow", "like", "comment", "placed_order", "confirmed_order",
			"group_product_notice", "comment_like", "article_like", "sign_in", "push" };

	static void register(ApiServer s) {
		final Store st = s.store;

		// ---- log-in, log-out, sign-up ----
		s.on("www/login/check", r -> {
			ObjectNode u = st.find("users", "phone", r.p("username"));
			if (u == null)
				u = st.find("users", "name", r.p("username"));
			if (u == null || u.path("anonymous").asInt() == 1)
				return o("result", 0, "auth", 99, "message", "用户不存在");
			if (u.path("banned").asBoolean())
				return o("result", 0, "auth", 98, "message", "账户被禁用");
			if (!String.valueOf(r.p("password")).equals(s(u, "password")))
				return o("result", 0, "auth", 100, "message", "密码不正确");
			return AppRoutes.startup(st, r.p("p", "user"), st.login(u));
		});
		s.on("www/login/logout", r -> {
			st.obj("devices").remove(r.header("device"));
			st.me = anonymousOf(st, r.header("device"));
			return AppRoutes.startup(st, r.p("p", "user"), st.login(st.me));
		});
		s.on("www/api/member/sendSms", r -> {
			String phone = r.p("phone");
			if (phone == null || !phone.matches("1\\d{10}"))
				return fail(1, "手机号格式不正确");
			ObjectNode owner = st.userByPhone(phone);
			int type = r.i("type", 0);
			if (type == 0 && owner != null)
				return fail(2, "该手机号已注册");
			if ((type == 2 || type == 3) && owner == null)
				return fail(3, "该手机号尚未注册");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			String nonce = Long.toHexString(RANDOM.nextLong());
			st.list("sms").add(o("phone", phone, "code", code, "type", type, "text",
					"您的验证码是" + code + "，10分钟内有效。", "time", Store.now()));
			ObjectNode res = ok("message", nonce, "verify", md5(code + nonce));
			if (type == 1 && owner != null && owner != st.me())
				res.set("othUser", me(st, owner, false));
			return res;
		});
		s.on("www/api/sms/check", r -> st.userByPhone(r.p("phone")) == null ? ok() : fail(2, "该手机号已注册"));
		s.on("www/api/member/checkPhone", r -> st.userByPhone(r.p("phone")) == null ? ok() : fail(2, "该手机号已注册"));
		s.on("www/api/member/check", r -> codeOk(st, null, r.p("code")) ? ok() : fail(1, "验证码不正确"));
		s.on("www/api/member/verify", r -> {
			if (!codeOk(st, r.p("phone"), r.p("code")))
				return fail(1, "验证码不正确");
			ObjectNode u = st.userByPhone(r.p("phone"));
			return ok("user", u == null ? null : user(st, u));
		});
		s.on("www/api/member/codeLogin", r -> {
			if (!codeOk(st, r.p("phone"), r.p("code")))
				return o("result", 1, "auth", 1, "message", "验证码不正确");
			ObjectNode u = st.userByPhone(r.p("phone"));
			if (u == null)
				return o("result", 0, "auth", 99, "message", "用户不存在");
			return AppRoutes.startup(st, "user", st.login(u));
		});
		s.on("www/api/member/create", r -> {
			if (st.userByPhone(r.p("phone")) != null)
				return o("result", 2, "auth", 2, "message", "该手机号已注册");
			if (!codeOk(st, r.p("phone"), r.p("code")))
				return o("result", 1, "auth", 1, "message", "验证码不正确");
			ObjectNode u = o("userId", st.newId(), "name", r.p("nick"), "avatar", r.p("avatar"), "phone", r.p("phone"),
					"password", r.p("password"), "createTime", Store.now(), "level", 1);
			st.list("users").add(u);
			return AppRoutes.startup(st, "user", st.login(u));
		});
		s.on("www/api/member/confirm", r -> {
			if (!codeOk(st, null, r.p("code")))
				return o("result", 1, "auth", 1, "message", "验证码不正确");
			ObjectNode u = st.me();
			u.remove("device");
			u.put("anonymous", 0);
			Store.copy(r, u, "password", "avatar");
			if (r.p("nick") != null)
				u.put("name", r.p("nick"));
			return AppRoutes.startup(st, "user", st.login(u));
		});
		s.on("www/api/member/bind", r -> {
			if (!codeOk(st, r.p("phone"), r.p("code")))
				return fail(1, "验证码不正确");
			ObjectNode other = st.userByPhone(r.p("phone"));
			ObjectNode u = r.p("targetId") != null && other != null ? other : st.me();
			if (other != null && other != u)
				return fail(2, "该手机号已绑定其他账号");
			// an SNS log-in's new account (targetId) is bound to the phone's user
			ObjectNode account = st.find("snsAccounts", "id", r.p("targetId"));
			if (account != null)
				u.with("bindings").put(s(account, "vendor"), s(account, "id"));
			u.put("phone", r.p("phone"));
			u.remove("device");
			u.put("anonymous", 0);
			Store.copy(r, u, "password");
			if (r.p("nick") != null)
				u.put("name", r.p("nick"));
			int score = st.award(u, "first_bind_phone");
			return ok("token", st.login(u), "code", "" + score);
		});
		s.on("www/api/member/setPwd", r -> {
			ObjectNode u = st.userByPhone(r.p("phone"));
			if (u == null)
				return fail(3, "该手机号尚未注册");
			if (!codeOk(st, r.p("phone"), r.p("code")))
				return fail(1, "验证码不正确");
			u.put("password", r.p("password"));
			return ok();
		});
		s.on("www/api/member/chgPwd", r -> {
			if (!String.valueOf(r.p("old")).equals(s(st.me(), "password")))
				return fail(1, "原密码不正确");
			st.me().put("password", r.p("password"));
			return ok();
		});
		s.on("www/api/member/info", r -> ok("message", s(st.me(), "phone")));
		s.on("www/api/member/device", r -> ok());

		// ---- SNS binding, WeChat's OAuth API ----
		s.on("www/api/user/bind", r -> {
			String provider = r.p("provider"), openId = r.p("openId");
			ObjectNode u = boundUser(st, provider, openId);
			if (u == null) {
				u = st.me();
				if (st.anonymous()) {
					u.remove("device");
					u.put("anonymous", 0);
					u.put("name", r.p("name", s(u, "name")));
					Store.copy(r, u, "avatar");
				}
				u.with("bindings").put(provider, openId);
			}
			// the app binds a phone later, from the profile
			return o("token", st.login(u), "me", me(st, u, true), "needBindPhone", false);
		});
		// the SNS sign-in service's page (a plain form, no OAuth): the account's name binds it to the signed-in user
		// (the page's cookie names him), or with uid (the device) signs in with it; it ends at auth/1, or auth/0
		// naming the result (10: bound to another user; 11: a new account, to bind to a phone, targetId)
		s.on("www/auth/connect/*", r -> {
			String vendor = r.seg.get(0), name = r.p("name");
			if (name == null) {
				if (r.header("token") != null)
					r.answer.put("Set-Cookie", "token=" + r.header("token") + "; Path=/");
				return "<html><head><meta charset=\"utf-8\"/><title>" + s(st.need("vendors", "id", vendor), "name")
						+ "授权</title></head><body><form method=\"post\">账号 <input name=\"name\"/>"
						+ "<input type=\"submit\" value=\"授权\"/></form></body></html>";
			}
			List<ObjectNode> known = st.all("snsAccounts",
					a -> vendor.equals(s(a, "vendor")) && name.equals(s(a, "name")));
			if (known.isEmpty())
				known.add(st.list("snsAccounts").addObject().put("id", st.newId()).put("vendor", vendor).put("name", name));
			String id = s(known.get(0), "id");
			ObjectNode owner = boundUser(st, vendor, id);
			String to;
			if (r.p("uid") == null) {
				if (owner == null)
					st.me().with("bindings").put(vendor, id);
				to = owner == null || owner == st.me() ? "auth/1" : "auth/0?result=10";
			} else if (owner != null) {
				st.obj("devices").put(r.p("uid"), s(owner, "userId"));
				to = "auth/1";
			} else {
				to = "auth/0?result=11&targetId=" + id;
			}
			r.answer.put("Location", "http://www.appsite.example/" + to);
			return null;
		});
		s.on("www/api/unbind", r -> {
			st.me().with("bindings").remove(r.p("target"));
			return ok();
		});
		// Only the code parameter is read here: WeChat also requires appid, secret and
		// grant_type=authorization_code and rejects a request whose values do not match. A code
		// works once in both, because it is removed below, but it never expires here, while a
		// WeChat code lapses after a few minutes.
		s.on("wx/sns/oauth2/access_token", r -> {
			String code = r.p("code");
			JsonNode grant = st.obj("wxCodes").get(code);
			if (grant == null)
				return o("errcode", 40029, "errmsg", "invalid code");
			st.obj("wxCodes").remove(code);
			// The tokens are built from the code and expires_in is fixed, so no later call checks
			// them. The scope is always snsapi_userinfo, whatever the app asked for. unionid
			// repeats the openid, while WeChat gives a separate id and gives it only to apps bound
			// to its open platform.
			return o("access_token", "wx" + code, "expires_in", 7200, "refresh_token", "r" + code, "openid",
					s(grant, "openid"), "scope", "snsapi_userinfo", "unionid", s(grant, "openid"));
		});
		// Only openid is matched against the stored users; the access_token and lang parameters
		// are ignored, while WeChat refuses userinfo without a valid access token issued for that
		// openid. The stored node is returned as it is, so its fields are whatever the store holds
		// for that user.
		s.on("wx/sns/userinfo", r -> {
			for (JsonNode g : st.list("wxUsers"))
				if (s(g, "openid").equals(r.p("openid")))
					return g;
			return o("errcode", 40003, "errmsg", "invalid openid");
		});

		// ---- tokens (push, chat, shop) ----
		s.on("www/api/token", r -> {
			st.me().put("pushToken", r.p("token"));
			return ok();
		});
		s.on("www/api/token/data", r -> ok());
		s.on("www/api/rc/token", r -> ok("message", imToken(st.me())));
		s.on("www/api/rc/renew", r -> o("code", 0, "message", "", "data", imToken(st.me())));
		s.on("ssl/token", r -> {
			ObjectNode u = st.me();
			if (!u.has("appKey")) {
				u.put("appKey", "k" + st.newId());
				u.put("salt", Long.toHexString(RANDOM.nextLong()));
			}
			return o("code", 0, "message", "", "data",
					o("code", 0, "message", "", "app_key", s(u, "appKey"), "salt", s(u, "salt")));
		});

		// ---- profile ----
		s.on("www/api/user/me", r -> me(st, st.me(), true));
		s.on("www/api/user/info", r -> me(st, st.need("users", "userId", r.p("userId")), false));
		s.on("www/api/user/update", r -> {
			ObjectNode u = st.me();
			Store.copy(r, u, "name", "avatar", "gender", "birth");
			if (r.p("name") != null && u.path("nickStatus").asInt() == 1)
				u.put("nickStatus", 2);
			if (r.p("region") != null)
				u.set("region", st.need("regions", "id", r.p("region")));
			int score = complete(u) ? st.award(u, "first_complete_info") : 0;
			return ok("score", score, "region", u.get("region"));
		});
		s.on("www/api/user/updateDesc", r -> {
			st.me().put("desc", r.p("desc"));
			return ok();
		});
		s.on("www/api/user/setAddr", r -> {
			st.me().put("addr", r.p("addr"));
			return ok();
		});
		s.on("www/api/user/contact", r -> contact(st));
		s.on("www/api/user/saveContact", r -> {
			ObjectNode c = st.me().with("contact");
			Store.copy(r, c, "name", "address", "phone");
			return contact(st);
		});
		s.on("www/api/user/saveSetting", r -> {
			st.me().with("settings").setAll((ObjectNode) Store.JSON.valueToTree(r.params));
			return ok();
		});
		s.on("www/api/user/show", r -> ok());
		s.on("www/api/user/comments", r -> {
			String uid = r.p("userId", s(st.me(), "userId"));
			List<ObjectNode> list = st.all("comments", c -> uid.equals(s(c, "userId")));
			list.sort(Comparator.comparingLong(c -> -c.path("createTime").asLong()));
			int size = r.i("size", 20), page = r.i("page", 0);
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (ObjectNode c : list.subList(Math.min(list.size(), page * size), Math.min(list.size(), (page + 1) * size))) {
				ObjectNode a = st.find("articles", "id", s(c, "articleId"));
				out.add(o("id", s(c, "id"), "articleId", num(s(c, "articleId")),
						"articleTitle", a == null ? "" : s(a, "title") == null ? s(a, "content") : s(a, "title"),
						"articleDeleted", a == null, "text", s(c, "text"), "images", s(c, "images"), "type",
						c.path("type").asInt(), "seconds", c.path("seconds").asInt(), "createTime",
						c.path("createTime").asLong()));
			}
			return out;
		});

		// ---- score and sign-in ----
		s.on("www/api/user/score", r -> st.score(st.me()));
		s.on("www/api/score/signInfo", r -> sign(st, 0, null));
		s.on("www/api/user/sign", r -> {
			if (Store.today().equals(s(st.me(), "lastSign")))
				return o("code", 1, "message", "今天已经签到过了", "userScore", st.score(st.me()));
			signOn(st, Store.today());
			int add = st.award(st.me(), "sign");
			st.list("messages").add(o("id", st.newId(), "to", s(st.me(), "userId"), "type", "sign_in", "text",
					"签到成功，获得" + add + "积分", "time", Store.now()));
			return sign(st, add, "签到成功");
		});
		s.on("www/api/score/remedySign", r -> {
			List<String> days = new ArrayList<String>();
			if (r.p("day") != null)
				days.add(r.p("day"));
			else
				for (int i = 1; i <= r.i("days", 1); i++)
					if (!signedOn(st, LocalDate.now().minusDays(i).toString()))
						days.add(LocalDate.now().minusDays(i).toString());
			int cost = days.size() * st.obj("app").path("remedyScore").asInt(10);
			ObjectNode sc = st.me().with("score");
			if (sc.path("score").asInt() < cost)
				return o("code", 1, "message", "积分不足", "userScore", st.score(st.me()));
			sc.put("score", sc.path("score").asInt() - cost);
			for (String d : days)
				signOn(st, d);
			return sign(st, 0, "补签成功");
		});
		s.on("www/api/user/remind", r -> {
			st.me().put("signRemind", "1".equals(r.p("action")) || "on".equals(r.p("action")) ? 1 : 0);
			return ok();
		});
		s.on("www/api/score/signLogs", r -> {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (int i = r.i("days", 7) - 1; i >= 0; i--) {
				String d = LocalDate.now().minusDays(i).toString();
				out.add(o("date", d, "continueDays", signedOn(st, d) ? continued(st, LocalDate.now().minusDays(i)) : 0));
			}
			return out;
		});
		s.on("www/api/score/signLog", r -> {
			ObjectNode out = o();
			String month = r.p("month", Store.today().substring(0, 7));
			for (JsonNode d : st.me().withArray("signs"))
				if (d.asText().startsWith(month))
					out.put(d.asText(), "1");
			return out;
		});

		// ---- message centre ----
		s.on("www/api/user/messages", r -> {
			String uid = s(st.me(), "userId");
			// the tab's type comes as the ordinal of the app's MessageType, -1 (or nothing) for all
			int t = r.i("type", -1);
			String type = t >= 0 && t < MESSAGE_TYPES.length ? MESSAGE_TYPES[t] : null;
			List<ObjectNode> list = st.all("messages", m -> uid.equals(s(m, "to"))
					&& (type == null || type.equals(s(m, "type"))));
			list.sort(Comparator.comparingLong(m -> -m.path("time").asLong()));
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			// the message centre shows its times as milliseconds (VipMessageCenterAdapter); a comment message is
			// the comment (its id is the one a reply answers), with the comment of mine it replies to
			for (ObjectNode m : st.page(list, r.p("offset"), r.i("size", 20), next)) {
				m.put("read", true);
				ObjectNode a = st.find("articles", "id", s(m, "articleId"));
				ObjectNode c = st.find("comments", "id", s(st.find("comments", "id", s(m, "commentId")), "parent"));
				items.add(o("id", m.has("commentId") ? s(m, "commentId") : s(m, "id"), "type", s(m, "type"), "time",
						m.path("time").asLong() * 1000, "msg", s(m, "text"),
						"itemId", s(m, "articleId"), "user", m.has("from") ? me(st, st.user(s(m, "from")), false) : null,
						"article", a == null ? null : o("id", s(a, "id"), "name", s(a, "title")), "comment",
						c == null ? null : ArticleRoutes.comment(st, c)));
			}
			return o("items", items, "next", next[0]);
		});
		s.on("www/api/user/commentsToMe", r -> {
			String uid = s(st.me(), "userId");
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode m : st.all("messages", m -> uid.equals(s(m, "to")) && "comment".equals(s(m, "type")))) {
				ObjectNode from = st.user(s(m, "from")), a = st.find("articles", "id", s(m, "articleId"));
				ObjectNode c = st.find("comments", "id", s(m, "commentId"));
				items.add(0, o("commentId", num(s(m, "commentId")), "articleId", num(s(m, "articleId")), "title",
						a == null ? "" : s(a, "title"), "userId", s(from, "userId"), "displayName", s(from, "name"),
						"avatar", s(from, "avatar"), "text", s(m, "text"), "commentType",
						c == null ? 0 : c.path("type").asInt(), "seconds", c == null ? 0 : c.path("seconds").asInt(),
						"createTime", m.path("time").asLong()));
			}
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/user/messagesToMe", r -> {
			String uid = s(st.me(), "userId");
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode m : st.all("messages", m -> uid.equals(s(m, "to")) && !"comment".equals(s(m, "type")))) {
				ObjectNode a = st.find("articles", "id", s(m, "articleId"));
				items.add(0, o("id", s(m, "id"), "text", s(m, "text"), "articleId", s(m, "articleId"), "articleTitle",
						a == null ? null : s(a, "title"), "createTime", m.path("time").asLong()));
			}
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});

		// ---- wallet ----
		s.on("www/api/user/myWallet", r -> {
			// accountNO: the bound card's last four digits, which the wallet shows after 尾号
			String card = st.me().path("account").path("account").asText("");
			return o("account", String.format("%.2f", st.me().path("balance").asDouble()), "accountNO",
					card.substring(Math.max(0, card.length() - 4)), "couponCount",
					st.all("couponInsts", c -> s(st.me(), "userId").equals(s(c, "userId"))).size(), "score",
					st.score(st.me()).path("score").asInt());
		});
		s.on("www/api/account/history", r -> {
			// amounts in cents (signed), type 1 in / -1 out, time in milliseconds, as RemainingListActivity reads them
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (JsonNode h : st.me().withArray("accountHistory"))
				items.add(0, ((ObjectNode) h.deepCopy()).put("time", "" + h.path("time").asLong() * 1000));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});

		// ---- private messages and groups (mp) ----
		s.on("www/api/mp/last", r -> {
			String uid = s(st.me(), "userId");
			List<JsonNode> tasks = new ArrayList<JsonNode>(), discovers = new ArrayList<JsonNode>();
			for (ObjectNode t : st.all("mpTasks", t -> member(t, uid))) {
				List<ObjectNode> msgs = st.all("mpMessages", m -> s(t, "id").equals(s(m, "task")));
				ObjectNode last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
				long read = t.with("read").path(uid).asLong();
				tasks.add(o("id", s(t, "id"), "type", t.path("type").asInt(), "title", title(st, t, uid), "imageId",
						s(t, "imageId"), "lastMessage", last == null ? "" : s(last, "text"), "time",
						last == null ? 0 : last.path("time").asLong(), "newCount",
						msgs.stream().filter(m -> m.path("time").asLong() > read && !uid.equals(s(m, "userId"))).count()));
			}
			for (ObjectNode g : st.all("mpTasks", t -> t.path("type").asInt() == 1 && !member(t, uid)))
				discovers.add(o("id", s(g, "id"), "name", s(g, "title"), "type", "group", "group", true, "imageId",
						s(g, "imageId"), "desc", s(g, "desc"), "members", g.withArray("members").size()));
			return o("tasks", tasks, "discovers", discovers);
		});
		s.on("www/api/mp/list", r -> {
			ObjectNode t = task(st, r.p("task"));
			List<ObjectNode> msgs = st.all("mpMessages", m -> s(t, "id").equals(s(m, "task"))
					&& (r.p("after") == null || num(s(m, "id")) > num(r.p("after")))
					&& (r.p("before") == null || num(s(m, "id")) < num(r.p("before"))));
			int size = r.i("size", 20);
			if (msgs.size() > size)
				msgs = msgs.subList(msgs.size() - size, msgs.size());
			t.with("read").put(s(st.me(), "userId"), Store.now());
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode m : msgs)
				items.add(mpMessage(st, m));
			return o("items", items, "before", msgs.isEmpty() ? null : s(msgs.get(0), "id"), "after",
					msgs.isEmpty() ? r.p("after") : s(msgs.get(msgs.size() - 1), "id"));
		});
		s.on("www/api/mp/text", r -> mpMessage(st, mpSend(st, r.p("task"), 0, r.p("text"), null)));
		s.on("www/api/mp/imgId", r -> mpMessage(st, mpSend(st, r.p("task"), 1, "[图片]", o("imageId", r.p("imageId")))));
		s.on("www/api/mp/audio", r -> {
			ObjectNode m = mpSend(st, r.p("task"), 2, "[语音]", o("seconds", r.i("len", 0)));
			st.obj("files").put(s(m, "id"), java.util.Base64.getEncoder().encodeToString(
					r.files.getOrDefault("file", new byte[0])));
			m.put("audio", s(m, "id"));
			return mpMessage(st, m);
		});
		s.on("www/api/mp/sticker", r -> mpMessage(st, mpSend(st, r.p("task"), 3, "[表情]", o("stickerId", r.p("id")))));
		s.on("www/api/mp/clear", r -> {
			String t = task(st, r.p("taskId")).path("id").asText();
			while (st.remove("mpMessages", "task", t))
				;
			return ok();
		});
		s.on("www/api/mp/delete", r -> {
			ObjectNode t = task(st, r.p("taskId"));
			leave(t, s(st.me(), "userId"));
			return ok();
		});
		s.on("www/api/mp/remove", r -> {
			leave(task(st, r.p("id")), s(st.me(), "userId"));
			return ok();
		});
		s.on("www/api/mp/apply", r -> {
			ObjectNode g = task(st, r.p("groupId"));
			if (g.withArray("members").size() >= g.path("max").asInt(500))
				return fail(1, "群已满");
			// a type-0 group is joined at once; any other keeps the application, waiting for approval
			if (g.path("type").asInt() != 0)
				g.with("applies").put(s(st.me(), "userId"), 1);
			else if (!member(g, s(st.me(), "userId")))
				g.withArray("members").add(s(st.me(), "userId"));
			return ok();
		});
		s.on("www/api/mp/group", r -> group(st, task(st, r.p("groupId"))));
		s.on("www/api/mp/members", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (JsonNode uid : task(st, r.p("groupId")).withArray("members"))
				items.add(me(st, st.user(uid.asText()), false));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/mp/setPush", r -> {
			task(st, r.p("taskId")).with("push").put(s(st.me(), "userId"), "1".equals(r.p("on")) ? 1 : 0);
			return ok();
		});
		s.on("www/api/discover/users", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode u : st.all("users", u -> u.path("anonymous").asInt() == 0 && u != st.me()))
				items.add(me(st, u, false));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), 20, next), "next", next[0]);
		});
		s.on("www/api/discover/groups", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode g : st.all("mpTasks", t -> t.path("type").asInt() == 1))
				items.add(group(st, g));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/mp/getTalkAbout", r -> {
			ObjectNode t = privateTask(st, r.p("talkWith"), false);
			ObjectNode a = t == null ? null : st.find("articles", "id", s(t, "talkAbout"));
			return o("code", 0, "data", a == null ? null : o("articleId", s(a, "id"), "title", s(a, "title"), "summary",
					ArticleRoutes.view(st, a).path("summary").asText(), "imageId", ArticleRoutes.view(st, a).path("imageId").asText()));
		});
		s.on("www/api/mp/addTalkAbout", r -> {
			ObjectNode t = privateTask(st, r.p("talkWith"), true);
			t.put("talkAbout", r.p("talkAboutId"));
			return ok();
		});
	}

	/** The user as VoUserMe; full adds what only the user sees of itself (phone, vendors, score detail). */
	static ObjectNode me(Store st, ObjectNode u, boolean full) {
		if (u == null)
			return null;
		String uid = s(u, "userId");
		ObjectNode v = o("userId", uid, "name", s(u, "name"), "avatar", s(u, "avatar"), "desc", s(u, "desc"), "addr",
				s(u, "addr"), "gender", s(u, "gender"), "birth", s(u, "birth"), "region", u.get("region"), "role",
				u.path("role").asInt(), "vip", u.path("vip").asInt(), "anonymous", u.path("anonymous").asInt(),
				"expireSeconds", u.path("expireSeconds").asLong(-1), "shop",
				u.path("shop").asInt(), "createTime", u.path("createTime").asLong(), "nickStatus",
				u.path("nickStatus").asInt(), "level", st.score(u).path("level").asInt(), "userLevelName",
				"LV" + st.score(u).path("level").asInt(), "stat",
				o("articles", st.all("articles", a -> uid.equals(s(a, "creator"))).size(), "comments",
						st.all("comments", c -> uid.equals(s(c, "userId"))).size(), "likes",
						st.all("articles", a -> ArticleRoutes.has(a, "likes", u)).size()));
		v.put("blocked", ArticleRoutes.blocked(st, uid) ? 1 : 0);
		v.set("score", st.score(u));
		if (full) {
			v.put("phone", s(u, "phone"));
			v.put("coupon", st.all("couponInsts", c -> uid.equals(s(c, "userId"))).size());
			v.set("vendors", Store.a(AppRoutes.vendors(st)));
			if (u.path("anonymous").asInt() != 1)
				v.set("functions", st.list("functions"));
			v.put("provider", u.with("bindings").fieldNames().hasNext() ? u.with("bindings").fieldNames().next() : null);
			v.put("imToken", u.path("anonymous").asInt() == 1 ? null : imToken(u));
			v.set("shareUser", o("title", s(st.obj("app"), "name"), "text", "邀请你加入" + s(st.obj("app"), "name"), "url",
					"http://www.appsite.example/invite/" + uid));
		}
		return v;
	}

	/** The user as the app's User (member/verify). */
	static ObjectNode user(Store st, ObjectNode u) {
		ObjectNode v = me(st, u, false);
		v.put("id", s(u, "userId"));
		v.remove("userId");
		v.put("anonymous", u.path("anonymous").asInt() == 1);
		v.remove("blocked");
		return v;
	}

	/** The user that this vendor's account (its open id) is bound to, or null. */
	static ObjectNode boundUser(Store st, String vendor, String account) {
		List<ObjectNode> owners = st.all("users", u -> account != null && account.equals(s(u.with("bindings"), vendor)));
		return owners.isEmpty() ? null : owners.get(0);
	}

	static ObjectNode anonymousOf(Store st, String device) {
		ObjectNode u = st.find("users", "device", device == null ? "unknown" : device);
		if (u == null) {
			u = o("userId", st.newId(), "device", device, "anonymous", 1, "createTime", Store.now());
			u.put("name", "游客" + s(u, "userId"));
			st.list("users").add(u);
		}
		return u;
	}

	/** A code sent by SMS in the last ten minutes (to that phone, when one is given). */
	static boolean codeOk(Store st, String phone, String code) {
		for (JsonNode m : st.list("sms"))
			if (s(m, "code").equals(code) && (phone == null || phone.equals(s(m, "phone")))
					&& Store.now() - m.path("time").asLong() < 600)
				return true;
		return false;
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** The chat token: the chat service (the RongCloud stand-in) takes it as the user's id. */
	static String imToken(ObjectNode u) {
		return s(u, "userId");
	}

	static long num(String id) {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean complete(ObjectNode u) {
		return s(u, "name") != null && s(u, "avatar") != null && s(u, "gender") != null && s(u, "birth") != null;
	}

	static ObjectNode contact(Store st) {
		ObjectNode c = st.me().with("contact");
		return o("userId", s(st.me(), "userId"), "name", s(c, "name"), "address", s(c, "address"), "phone",
				s(c, "phone") == null ? s(st.me(), "phone") : s(c, "phone"));
	}

	// ---- sign-in ----

	static boolean signedOn(Store st, String day) {
		for (JsonNode d : st.me().withArray("signs"))
			if (d.asText().equals(day))
				return true;
		return false;
	}

	static void signOn(Store st, String day) {
		if (!signedOn(st, day))
			st.me().withArray("signs").add(day);
		if (day.equals(Store.today()))
			st.me().put("lastSign", day);
	}

	static int continued(Store st, LocalDate day) {
		int n = 0;
		while (signedOn(st, day.minusDays(n).toString()))
			n++;
		return n;
	}

	/**
	 * VoUserSign: score of this sign-in, days missed in the last week and what making them up costs; remedyTarget
	 * is the streak (days) that making them up reaches, which the app shows as its streak after 补签.
	 */
	static ObjectNode sign(Store st, int score, String message) {
		int missed = 0;
		for (int i = 1; i <= 7; i++)
			if (!signedOn(st, LocalDate.now().minusDays(i).toString()))
				missed++;
		int cost = st.obj("app").path("remedyScore").asInt(10);
		int target = 7 + continued(st, LocalDate.now().minusDays(8)) + (signedOn(st, Store.today()) ? 1 : 0);
		return o("code", 0, "message", message, "signScore", score, "missDays", missed, "remedyScore", cost,
				"remedyTarget", target, "signRemind", st.me().path("signRemind").asInt(), "userScore",
				st.score(st.me()));
	}

	// ---- private messages and groups ----

	static boolean member(ObjectNode t, String uid) {
		for (JsonNode m : t.withArray("members"))
			if (m.asText().equals(uid))
				return true;
		return false;
	}

	static void leave(ObjectNode t, String uid) {
		for (int i = t.withArray("members").size() - 1; i >= 0; i--)
			if (t.withArray("members").get(i).asText().equals(uid))
				t.withArray("members").remove(i);
	}

	/** A conversation: by its id, or a private one with a user id (made on first use). */
	static ObjectNode task(Store st, String id) {
		ObjectNode t = st.find("mpTasks", "id", id);
		if (t == null && st.user(id) != null)
			t = privateTask(st, id, true);
		if (t == null)
			throw new ApiServer.Status(404, "会话不存在");
		return t;
	}

	static ObjectNode privateTask(Store st, String other, boolean create) {
		String uid = s(st.me(), "userId");
		for (ObjectNode t : st.all("mpTasks", t -> t.path("type").asInt() == 0 && member(t, uid) && member(t, other)))
			return t;
		if (!create)
			return null;
		ObjectNode t = o("id", st.newId(), "type", 0, "members", java.util.Arrays.asList(uid, other));
		st.list("mpTasks").add(t);
		return t;
	}

	static String title(Store st, ObjectNode t, String uid) {
		if (t.path("type").asInt() == 1)
			return s(t, "title");
		for (JsonNode m : t.withArray("members"))
			if (!m.asText().equals(uid))
				return s(st.user(m.asText()), "name");
		return s(t, "title");
	}

	static ObjectNode mpSend(Store st, String task, int type, String text, ObjectNode extra) {
		ObjectNode t = task(st, task);
		if (!member(t, s(st.me(), "userId")))
			throw new ApiServer.Status(403, "不在该会话中");
		ObjectNode m = o("id", st.newId(), "task", s(t, "id"), "userId", s(st.me(), "userId"), "type", type, "text",
				text, "time", Store.now());
		m.setAll(extra == null ? o() : extra);
		st.list("mpMessages").add(m);
		return m;
	}

	static ObjectNode mpMessage(Store st, ObjectNode m) {
		ObjectNode u = st.user(s(m, "userId"));
		return o("id", s(m, "id"), "userId", s(m, "userId"), "name", s(u, "name"), "avatar", s(u, "avatar"), "type",
				m.path("type").asInt(), "text", s(m, "text"), "stickerId", s(m, "stickerId"), "audio", s(m, "audio"),
				"seconds", m.path("seconds").asInt(), "time", m.path("time").asLong());
	}

	/** A group (GroupMeta): visible 1 for its members; apply 1 while the user's application waits for approval. */
	static ObjectNode group(Store st, ObjectNode g) {
		String uid = s(st.me(), "userId");
		return o("id", s(g, "id"), "name", s(g, "title"), "desc", s(g, "desc"), "imageId", s(g, "imageId"), "type",
				g.path("type").asInt(), "members", g.withArray("members").size(), "max", g.path("max").asInt(500),
				"apply", g.with("applies").path(uid).asInt(), "push", g.with("push").path(uid).asInt(1), "visible",
				member(g, uid) ? 1 : 0);
	}
}
