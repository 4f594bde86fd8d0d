/*
 * Registers HTTP route handlers on the ApiServer that read and change the in-memory collections
 * held by Store, such as products, shops, orders, reviews, coupons, withdrawals and grab articles,
 * and shape them into the JSON the app reads. Most handlers look records up with need or find,
 * check that the signed-in user from st.me() owns them (ownedShop, owned and order throw
 * ApiServer.Status 403), change the node in place, and render the result through the shared view
 * builders such as shopView, product, orderView and coupon. Orders move between the status codes
 * through sellerStep, buyerStep and the cancel, finish and use handlers. For the shop, the order
 * list folds all group-buy orders of one product into a single type-3 row built by groupRow. No
 * shown handler marks an order paid: payResult always answers unpaid, payInfo and grabPayInfo
 * always report status 0, and every withdrawal is listed as still in progress.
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
import java.util.function.Predicate;

/**
 * Shops and orders: the shop street and product columns, shops (with their order form, delivery, members,
 * messages and account), products (group buying, reviews, discounts, shares), orders (place, confirm, finish,
 * cancel, refund, use), payment (the billing stand-in: every payment stays unpaid), withdrawals, coupons, the
 * recommended places (sp) and the grab (lucky draw) articles.
 */
class ShopRoutes {

	/**
	 * Order states, the codes the app's order screens switch on: 0 a cash order waiting for the shop, 1 confirmed,
	 * 2 an online order not paid yet, 3 paid online and waiting for the shop, 10 cancelled by the buyer, 11 closed
	 * by the shop, 14 finished, 15 finished and reviewed, 20 refund asked, 21 refunded, 22 refund refused, 23
	 * complained about the refusal. Group-buy orders are order type 2; the shop sees them gathered as type 3.
	 */
	static final int WAIT = 0, CONFIRMED = 1, UNPAID = 2, PAID = 3, CANCELLED = 10, CLOSED = 11, DONE = 14, REVIEWED = 15,
			REFUND = 20, REFUNDED = 21, REFUSED = 22, COMPLAINED = 23;

	static void register(ApiServer s) {
		final Store st = s.store;

		// ---- street and product columns ----
		s.on("www/api/app/street", r -> {
			List<ObjectNode> list = products(st, p -> p.path("status").asInt() == 0);
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode p : st.page(list, r.p("offset"), r.i("size", 10), next))
				items.add(product(st, p, false));
			return o("products", items, "next", next[0], "counts", AppRoutes.counts(st), "columns",
					st.all("clips", c -> c.path("type").asInt() == 21 || "1".equals(s(c.with("params"), "streetType"))));
		});
		s.on("www/api/product/clips", r -> st.all("clips", c -> c.with("params").has("streetType")));
		s.on("www/api/product/clip", r -> productPage(st, r, p -> inClip(p, r.p("clipId"))
				&& (r.p("type") == null || r.p("type").isEmpty() || r.p("type").equals(s(p, "type")))));
		s.on("www/api/product/groupbuyClip", r -> productPage(st, r,
				p -> p.path("type").asInt() == 2 && (r.p("clipId") == null || inClip(p, r.p("clipId")))));
		// deleted=1 is the owner's product management (off the shelf too), without it the products on sale
		s.on("www/api/product/list", r -> productPage(st, r, p -> (r.p("itemId") == null || r.p("itemId").equals(s(p, "itemId")))
				&& ("1".equals(r.p("deleted")) || p.path("status").asInt() == 0)
				&& (r.p("userId") == null || r.p("userId").equals(s(shop(st, s(p, "itemId")), "owner")))));
		s.on("www/api/product/info", r -> product(st, st.need("products", "id", r.p("productId")), true));
		s.on("www/api/product/recommend", r -> {
			ObjectNode p = owned(st, st.need("products", "id", r.p("productId")));
			p.put("recommend", r.p("words"));
			return ok("time", Store.now());
		});
		s.on("www/api/product/refer", r -> o("owner", new ArrayList<JsonNode>(), "observer", new ArrayList<JsonNode>()));
		s.on("www/api/product/listClips", r -> {
			ObjectNode p = st.need("products", "id", r.p("productId"));
			List<JsonNode> all = new ArrayList<JsonNode>(), mine = new ArrayList<JsonNode>();
			for (ObjectNode c : st.all("clips", c -> c.with("params").has("streetType"))) {
				all.add(o("id", s(c, "itemId"), "name", s(c, "name")));
				if (inClip(p, s(c, "itemId")))
					mine.add(o("id", s(c, "itemId"), "name", s(c, "name")));
			}
			// applications are approved at once (status 1); applyTime (ms) is when the columns were last applied for
			return o("status", mine.isEmpty() ? 0 : 1, "applyTime", p.path("clipApplyTime").asLong() * 1000, "all", all,
					"approved", mine, "clips", mine);
		});
		// productId and clipId come comma-joined: the ticked street columns become each product's columns
		s.on("www/api/product/applyClip", r -> {
			List<String> clips = Store.split(r.p("clipId"));
			for (String c : clips)
				if (!st.need("clips", "itemId", c).path("params").has("streetType"))
					return fail(1, "该栏目不能申请");
			for (String id : Store.split(r.p("productId"))) {
				ObjectNode p = owned(st, st.need("products", "id", id));
				ArrayNode ids = p.withArray("clipIds");
				for (int i = ids.size() - 1; i >= 0; i--) {
					ObjectNode c = st.find("clips", "itemId", ids.get(i).asText());
					if (c != null && c.path("params").has("streetType"))
						ids.remove(i);
				}
				for (String c : clips)
					ids.add(c);
				p.put("clipApplyTime", Store.now());
			}
			return ok();
		});
		s.on("www/api/product/remove", r -> {
			owned(st, st.need("products", "id", r.p("productId"))).put("deleted", true);
			return ok();
		});
		s.on("www/api/product/pin", r -> {
			owned(st, st.need("products", "id", r.p("productId"))).put("pin", r.p("pin"));
			return ok();
		});
		s.on("www/api/product/offline", r -> {
			owned(st, st.need("products", "id", r.p("productId"))).put("status", "1".equals(r.p("off")) ? 1 : 0);
			return ok();
		});
		s.on("www/api/product/requestNotice", r -> {
			ArticleRoutes.toggle(st.need("products", "id", r.p("productId")), "notice", st.me(), !"0".equals(r.p("action")));
			return ok();
		});
		s.on("www/api/product/receiveNotice", r -> ok());
		s.on("www/api/product/getDiscount", r -> {
			ObjectNode p = st.need("products", "id", r.p("productId"));
			JsonNode d = p.with("discounts").get(r.p("code", ""));
			if (d == null)
				return o("result", 1, "message", "优惠码无效");
			return o("result", 0, "message", "", "discount", String.format("%.2f", d.asDouble() * r.i("amount", 1)));
		});
		s.on("www/api/product/getShareInfo", r -> {
			ObjectNode p = st.need("products", "id", r.p("productId"));
			return o("result", 0, "data", o("title", s(p, "name"), "text", s(p, "desc"), "url",
					"http://www.appsite.example/product/" + s(p, "id")));
		});
		s.on("www/api/product/getShareStat", r -> o("inviteCount", 0, "inviteAmount", "0.00"));
		s.on("www/api/product/getCommitmentInfo", r -> st.obj("commitments"));
		s.on("www/api/order/createProduct", r -> {
			ObjectNode shop = ownedShop(st, r.p("itemId"));
			ObjectNode p = r.p("productId") == null ? null : st.find("products", "id", r.p("productId"));
			if (p == null) {
				p = o("id", st.newId(), "itemId", s(shop, "itemId"), "createTime", Store.now());
				st.list("products").add(p);
			}
			Store.copy(r, p, "name", "desc", "price", "regularPrice", "groupPrice", "groupNotice", "deliveryArea",
					"groupStartTime", "groupCloseTime");
			for (String n : new String[] { "stock", "type", "groupMaxAmount", "groupMinAmount", "groupLimit",
					"deliveryTime" })
				if (r.p(n) != null)
					p.put(n, r.i(n, 0));
			if (r.p("imageId") != null)
				p.set("imageIds", a(Store.split(r.p("imageId"))));
			return product(st, p, true);
		});

		// ---- reviews ----
		s.on("www/api/product/addReview", r -> {
			ObjectNode order = st.need("orders", "orderId", r.p("orderId"));
			if (!s(order, "userId").equals(s(st.me(), "userId")))
				return fail(1, "只能评价自己的订单");
			int status = order.path("status").asInt();
			if (status != DONE && status != REVIEWED)
				return fail(1, "订单完成后才能评价");
			if (!st.all("reviews", v -> r.p("orderId").equals(s(v, "orderId")) && String.valueOf(r.p("productId"))
					.equals(s(v, "productId"))).isEmpty())
				return fail(1, "您已经评价过了");
			st.list("reviews").add(o("id", st.newId(), "productId", r.p("productId"), "orderId", r.p("orderId"),
					"userId", s(st.me(), "userId"), "review", r.p("review"), "rating", r.i("rate", 5), "images",
					Store.split(r.p("images")), "createTime", Store.now()));
			order.put("status", REVIEWED);
			return ok();
		});
		s.on("www/api/product/reviews", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode v : st.all("reviews", v -> (r.p("productId") != null && r.p("productId").equals(s(v, "productId")))
					|| (r.p("orderId") != null && r.p("orderId").equals(s(v, "orderId")))))
				items.add(0, review(st, v));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), 20, next), "next", next[0]);
		});
		s.on("www/api/product/removeReview", r -> {
			ObjectNode v = st.need("reviews", "id", r.p("id"));
			if (!s(v, "userId").equals(s(st.me(), "userId")))
				return fail(1, "只能删除自己的评价");
			st.remove("reviews", "id", r.p("id"));
			return ok();
		});

		// ---- shops ----
		s.on("www/api/order/shops", r -> shopPage(st, r, x -> r.p("clipId") == null || r.p("clipId").equals(s(x, "clipId"))));
		s.on("www/api/order/items", r -> shopPage(st, r, x -> s(st.me(), "userId").equals(s(x, "owner"))));
		s.on("www/api/order/liked", r -> shopPage(st, r, x -> ArticleRoutes.has(x, "likes", st.me())));
		s.on("www/api/my/members", r -> shopPage(st, r, x -> UserRoutes.member(x, s(st.me(), "userId"))));
		s.on("www/api/order/item", r -> shopView(st, shop(st, r.p("itemId"))));
		s.on("www/api/order/defaults", r -> o("fields", st.list("orderFields")));
		for (String path : new String[] { "simple", "updateSimple" })
			s.on("www/api/order/" + path, r -> {
				ObjectNode x = path.equals("simple") ? null : ownedShop(st, r.p("itemId"));
				if (x == null) {
					x = o("itemId", st.newId(), "owner", s(st.me(), "userId"), "createTime", Store.now(), "rev", "1");
					st.list("shops").add(x);
					st.me().put("shop", 1);
				}
				Store.copy(r, x, "title", "desc", "clipId", "tagId", "openTime", "closeTime", "lat", "lng", "name", "tel",
						"address", "memo", "msg");
				if (r.p("imageId") != null)
					x.put("imageId", r.p("imageId"));
				if (r.p("pics") != null)
					x.set("imageIds", a(Store.split(r.p("pics"))));
				if (r.p("fieldNames") != null)
					x.set("fields", a(Store.split(r.p("fieldNames"))));
				x.put("rev", "" + (Integer.parseInt(s(x, "rev")) + 1));
				return shopView(st, x);
			});
		s.on("www/api/order/removeItem", r -> {
			ObjectNode x = ownedShop(st, r.p("itemId"));
			x.put("status", 1);
			double balance = x.path("balance").asDouble();
			JsonNode acc = x.with("account");
			if ("1".equals(r.p("withdraw")) && balance > 0)
				addWithdraw(st, x, balance);
			return o("code", 0, "result", 0, "message", "", "accountNo", s(acc, "account"), "name", s(acc, "name"),
					"amount", String.format("%.2f", balance), "bankName", s(acc, "bankName"));
		});
		s.on("www/api/order/like", r -> {
			ArticleRoutes.toggle(shop(st, r.p("itemId")), "likes", st.me(), true);
			return ok();
		});
		s.on("www/api/order/unlike", r -> {
			ArticleRoutes.toggle(shop(st, r.p("itemId")), "likes", st.me(), false);
			return ok();
		});
		s.on("www/api/order/status", r -> {
			ObjectNode out = o();
			for (String id : r.all("id"))
				out.put(id, ArticleRoutes.has(shop(st, id), "likes", st.me()) ? "1" : "0");
			return out;
		});
		s.on("www/api/order/openMember", r -> {
			ObjectNode x = ownedShop(st, r.p("itemId"));
			x.put("memberOpen", true);
			x.put("memberIntro", r.p("intro"));
			return shopView(st, x);
		});
		s.on("www/api/order/joinMember", r -> {
			ObjectNode x = shop(st, r.p("itemId"));
			if (!x.path("memberOpen").asBoolean())
				return fail(1, "该商家未开通会员");
			if (!UserRoutes.member(x, s(st.me(), "userId"))) {
				x.withArray("members").add(s(st.me(), "userId"));
				x.with("memberSince").put(s(st.me(), "userId"), Store.now());
			}
			return ok();
		});
		s.on("www/api/order/removeMember", r -> {
			UserRoutes.leave(shop(st, r.p("itemId")), s(st.me(), "userId"));
			return ok();
		});
		s.on("www/api/order/members", r -> {
			ObjectNode x = shop(st, r.p("itemId"));
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (JsonNode uid : x.withArray("members")) {
				ObjectNode u = st.user(uid.asText());
				long since = x.with("memberSince").path(uid.asText()).asLong(x.path("createTime").asLong());
				items.add(o("userId", s(u, "userId"), "name", s(u, "name"), "avatar", s(u, "avatar"), "time", since * 1000));
			}
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), 20, next), "next", next[0], "total", items.size());
		});
		s.on("www/api/order/memberStatus", r -> {
			ObjectNode out = o();
			for (String id : Store.split(r.p("ids")))
				out.put(id, UserRoutes.member(shop(st, id), s(st.me(), "userId")) ? "1" : "0");
			return out;
		});
		// the owner's notice to the shop's members
		s.on("www/api/order/message", r -> {
			ObjectNode x = ownedShop(st, r.p("itemId"));
			for (JsonNode member : x.withArray("members"))
				st.list("messages").add(o("id", st.newId(), "to", member.asText(), "from", s(st.me(), "userId"), "type",
						"system", "text", r.p("text"), "time", Store.now()));
			return ok();
		});
		s.on("www/api/order/getDelivery", r -> shop(st, r.p("itemId")).with("delivery"));
		s.on("www/api/order/setDelivery", r -> {
			ObjectNode d = ownedShop(st, r.p("itemId")).with("delivery");
			if (r.p("self") != null)
				d.put("self", r.p("self"));
			Store.copy(r, d, "address", "toHome", "minAmount", "area");
			return ok();
		});
		s.on("www/api/order/setOnlinePay", r -> {
			ownedShop(st, r.p("itemId")).put("onlinePay", "1".equals(r.p("enable")));
			return ok();
		});
		s.on("www/api/order/setCashPay", r -> {
			ownedShop(st, r.p("itemId")).put("cashPay", "1".equals(r.p("enable")));
			return ok();
		});

		// ---- orders ----
		s.on("www/api/order/place", r -> {
			ObjectNode x = shop(st, r.p("itemId"));
			if (x.path("status").asInt() == 1)
				return o("code", 1, "message", "该商家已关闭");
			List<String> pids = Store.split(r.p("pids")), amounts = Store.split(r.p("amounts"));
			if (pids.isEmpty())
				return o("code", 1, "message", "请选择商品");
			ArrayNode items = Store.JSON.createArrayNode();
			double total = 0, discount = 0;
			for (int i = 0; i < pids.size(); i++) {
				ObjectNode p = st.need("products", "id", pids.get(i));
				int n = i < amounts.size() && amounts.get(i).matches("\\d+") ? Integer.parseInt(amounts.get(i)) : 1;
				if (p.has("stock") && p.path("stock").asInt() < n)
					return o("code", 1, "message", s(p, "name") + "库存不足");
				if (p.has("stock"))
					p.put("stock", p.path("stock").asInt() - n);
				p.put("sells", p.path("sells").asInt() + n);
				// rush (1) and group (2) products sell at their special price
				double price = Double.parseDouble(p.path("type").asInt() > 0 && p.has("groupPrice")
						? s(p, "groupPrice") : s(p, "price"));
				total += price * n;
				JsonNode d = p.with("discounts").get(r.p("codes", "-"));
				if (d != null)
					discount += d.asDouble() * n;
				items.add(o("id", s(p, "id"), "name", s(p, "name"), "num", n, "price", String.format("%.2f", price)));
			}
			boolean online = r.p("pay") != null && !"0".equals(r.p("pay")) && !"cash".equals(r.p("pay"));
			boolean group = st.need("products", "id", pids.get(0)).path("type").asInt() == 2;
			ObjectNode order = o("orderId", st.newId(), "itemId", s(x, "itemId"), "userId", s(st.me(), "userId"),
					"type", group ? 2 : 0, "status", online ? UNPAID : WAIT, "payType", online ? 1 : 0, "createTime", Store.now(), "amount",
					String.format("%.2f", total - discount), "discount", String.format("%.2f", discount), "num",
					"" + (100000 + Integer.parseInt(st.newId())), "products", items);
			JsonNode buyer = Store.JSON.readTree(r.p("data", "{}"));
			order.set("data", buyer.isObject() ? buyer : o());
			st.list("orders").add(order);
			st.list("messages").add(o("id", st.newId(), "to", s(x, "owner"), "from", s(st.me(), "userId"), "type",
					"placed_order", "text", "新订单：" + s(order, "amount") + "元", "time", Store.now()));
			return orderView(st, order);
		});
		s.on("www/api/order/order", r -> orderView(st, order(st, r.p("orderId"))));
		s.on("www/api/order/orders", r -> {
			String uid = s(st.me(), "userId");
			boolean seller = "0".equals(r.p("type")); // "0" the orders the shop received, "1" the user's own
			String tab = r.p("status", "");
			List<ObjectNode> all = st.all("orders", o -> seller ? uid.equals(s(shop(st, s(o, "itemId")), "owner"))
					: uid.equals(s(o, "userId")));
			List<ObjectNode> list = new ArrayList<ObjectNode>();
			for (ObjectNode o : all)
				if (inTab(tab, o))
					list.add(o);
			list.sort(Comparator.comparingLong(o -> -o.path("createTime").asLong()));
			// the shop sees a group product's orders as one row (type 3) in the place of its newest order
			if (seller)
				for (int i = 0; i < list.size(); i++)
					if (list.get(i).path("type").asInt() == 2) {
						String pid = groupProduct(list.get(i));
						list.removeIf(o -> o.path("type").asInt() == 2 && pid.equals(groupProduct(o)));
						list.add(i, groupRow(st, pid, tab));
					}
			String[] next = new String[1];
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode o : st.page(list, r.p("offset"), r.i("size", 20), next))
				items.add(o.path("type").asInt() == 3 ? o : orderView(st, o));
			ObjectNode badge = o();
			for (String code : seller ? new String[] { "101", "102", "103", "104", "105" }
					: new String[] { "201", "204", "202", "203" }) {
				int n = 0;
				for (ObjectNode o : all)
					if (inTab(code, o))
						n++;
				badge.put(code, "" + n);
			}
			return o("items", items, "next", next[0], "badge", badge, "badgeCount", list.size());
		});
		// the single orders of a group row (its orderId is the product's id), in the tab the row was in
		s.on("www/api/order/groupOrders", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode o : groupOrders(st, r.p("orderId"), r.p("status", "")))
				items.add(orderView(st, o));
			return o("items", items, "next", "-1");
		});
		s.on("www/api/order/confirm", r -> {
			if (st.find("orders", "orderId", r.p("orderId")) != null)
				return sellerStep(st, r.p("orderId"), new int[] { WAIT, PAID }, CONFIRMED, "confirmed_order");
			// a group row: every order of the group that waits for the shop
			ObjectNode p = owned(st, st.need("products", "id", r.p("orderId")));
			for (ObjectNode o : groupOrders(st, s(p, "id"), "101"))
				sellerStep(st, s(o, "orderId"), new int[] { WAIT, PAID }, CONFIRMED, "confirmed_order");
			return ok();
		});
		s.on("www/api/order/finish", r -> {
			ObjectNode o = order(st, r.p("orderId"));
			if (o.path("status").asInt() != CONFIRMED)
				return fail(1, "订单状态不允许此操作");
			o.put("status", DONE);
			return ok();
		});
		// the buyer cancels before the shop confirms; the shop closes a waiting order, or a confirmed one
		// (refunding it when it was paid online)
		s.on("www/api/order/cancel", r -> {
			ObjectNode o = order(st, r.p("orderId"));
			int status = o.path("status").asInt();
			boolean seller = s(st.me(), "userId").equals(s(shop(st, s(o, "itemId")), "owner"));
			if (seller ? status != WAIT && status != PAID && status != CONFIRMED
					: status != WAIT && status != UNPAID && status != PAID)
				return fail(1, "订单已确认，不能取消");
			o.put("status", !seller ? CANCELLED : status == CONFIRMED && o.path("payType").asInt() == 1 ? REFUNDED : CLOSED);
			o.put("reason", r.p("reason"));
			o.put("remark", r.p("remark"));
			return ok();
		});
		s.on("www/api/order/reasons", r -> st.list("cancelReasons"));
		s.on("www/api/order/post", r -> ok());
		s.on("www/api/order/use", r -> {
			ObjectNode o = st.find("orders", "num", r.p("num"));
			if (o == null || !s(st.me(), "userId").equals(s(shop(st, s(o, "itemId")), "owner")))
				return o("code", 1, "message", "订单不存在");
			if (o.path("status").asInt() != CONFIRMED)
				return o("code", 1, "message", "订单状态不允许此操作");
			o.put("status", DONE);
			return orderView(st, o);
		});
		s.on("www/api/refund/apply", r -> buyerStep(st, r.p("orderId"), CONFIRMED, REFUND));
		s.on("www/api/refund/complain", r -> {
			ObjectNode res = buyerStep(st, r.p("orderId"), REFUSED, COMPLAINED);
			order(st, r.p("orderId")).put("reason", r.p("reason"));
			return res;
		});
		s.on("www/api/refund/confirm", r -> sellerStep(st, r.p("orderId"), new int[] { REFUND }, REFUNDED, null));
		s.on("www/api/refund/deny", r -> sellerStep(st, r.p("orderId"), new int[] { REFUND }, REFUSED, null));

		// ---- paying: the billing stand-in never completes a payment ----
		s.on("www/api/pay/payInfo", r -> {
			// type: OrderPayParams.OrderType ordinal, 0 a shop order, 1 a grab (its article), 2 a service order
			if ("1".equals(r.p("type"))) {
				ObjectNode a = ArticleRoutes.article(st, r.p("orderId"));
				if (!a.has("grab"))
					throw new ApiServer.Status(404, "抢楼 " + r.p("orderId") + " 不存在");
				return o("code", 0, "message", "", "data", grabPayInfo(st, a));
			}
			if (!"2".equals(r.p("type")))
				return o("code", 0, "message", "", "data", payInfo(st, order(st, r.p("orderId"))));
			// a service order (the shop API's orders)
			ObjectNode x = ServiceRoutes.myOrder(st, r.p("orderId"));
			JsonNode line = x.withArray("products").get(0);
			ObjectNode service = line == null ? null : st.find("serviceProducts", "product_id", s(line, "product_id"));
			double total = x.path("total").asDouble();
			return o("code", 0, "message", "", "data", o("orderId", s(x, "order_id"), "title", s(service, "title"),
					"amount", total, "accountAmount", 0, "payAmount", total, "payMethods", st.list("payMethods"),
					"status", x.path("order_status_id").asInt() == 1 ? 0 : 1));
		});
		for (String path : new String[] { "www/api/order/getPayParams", "www/api/pay/pay", "www/api/grab/getPayParams" })
			s.on(path, r -> {
				String id = r.p("orderId", r.p("id"));
				return o("code", 0, "message", "", "payMethodId", r.p("payMethodId"), "url",
						"http://www.appsite.example/pay/" + id + "?method=" + r.p("payMethodId"), "params",
						o("orderId", id, "payMethodId", r.p("payMethodId")));
			});
		s.on("www/pay/*", r -> "<html><head><meta charset=\"utf-8\"/><title>支付</title></head><body><p>订单" + r.seg.get(0)
				+ "：支付服务暂不可用，订单未支付。</p></body></html>");
		for (String path : new String[] { "www/api/order/payResult", "www/api/grab/payResult" })
			s.on(path, r -> o("code", 1, "message", "订单未支付"));
		s.on("www/api/pay/reportPayResult", r -> o("code", 0, "message", "订单未支付", "status", 0));

		// ---- shop account and withdrawals ----
		s.on("www/api/account/info", r -> account(st, holder(st, r.p("itemId"))));
		s.on("www/api/account/set", r -> {
			ObjectNode x = holder(st, r.p("itemId"));
			if (!UserRoutes.codeOk(st, s(st.me(), "phone"), r.p("code")))
				return o("code", "1", "message", "验证码不正确");
			ObjectNode acc = x.with("account");
			Store.copy(r, acc, "account", "name", "branchName");
			// the bank comes as its id (the bank list) or its name
			ObjectNode bank = st.find("banks", "id", r.p("bankName"));
			acc.put("bankName", bank != null ? s(bank, "name") : r.p("bankName"));
			return account(st, x);
		});
		s.on("www/api/account/sms", r -> {
			String code = String.format("%06d", UserRoutes.RANDOM.nextInt(1000000));
			st.list("sms").add(o("phone", s(st.me(), "phone"), "code", code, "text", "您的验证码是" + code, "time",
					Store.now()));
			// the app checks the typed code itself against md5(code + code)
			return ok("verify", UserRoutes.md5(code + code));
		});
		s.on("www/api/withdraw/apply", r -> {
			ObjectNode x = holder(st, r.p("itemId"));
			double amount = r.d("amount", 0);
			// code 5: the app's WRONG_PASSWORD (asks for the password again)
			if (!String.valueOf(r.p("password")).equals(s(st.me(), "password")))
				return o("code", "5", "message", "密码不正确");
			if (amount <= 0 || amount > x.path("balance").asDouble())
				return o("code", "1", "message", "余额不足");
			addWithdraw(st, x, amount);
			return account(st, x);
		});
		s.on("www/api/withdraw/list", r -> {
			List<JsonNode> items = new ArrayList<JsonNode>();
			String key = key(holder(st, r.p("itemId")));
			for (ObjectNode w : st.all("withdraws", w -> key.equals(s(w, "itemId"))))
				items.add(0, o("amount", s(w, "amount"), "time", s(w, "time"), "statusMessage", "处理中"));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});
		s.on("www/api/withdraw/banks", r -> st.list("banks"));

		// ---- coupons ----
		s.on("www/api/coupon/add", r -> {
			ObjectNode x = ownedShop(st, r.p("itemId"));
			ObjectNode c = o("id", st.newId(), "itemId", s(x, "itemId"), "status", 0);
			editCoupon(r, c);
			st.list("coupons").add(c);
			return coupon(st, c, null);
		});
		s.on("www/api/coupon/edit", r -> {
			ObjectNode c = st.need("coupons", "id", r.p("couponId"));
			ownedShop(st, s(c, "itemId"));
			editCoupon(r, c);
			return coupon(st, c, null);
		});
		s.on("www/api/coupon/updateParam", r -> {
			ObjectNode c = st.need("coupons", "id", r.p("couponId"));
			ownedShop(st, s(c, "itemId"));
			c.put(r.p("name"), r.p("val"));
			return coupon(st, c, null);
		});
		s.on("www/api/coupon/remove", r -> {
			ObjectNode c = st.need("coupons", "id", r.p("couponId"));
			ownedShop(st, s(c, "itemId"));
			c.put("status", 1);
			return ok();
		});
		s.on("www/api/coupon/shop", r -> couponPage(st, r, c -> r.p("itemId").equals(s(c, "itemId"))
				&& ("-1".equals(r.p("status")) || r.p("status", "0").equals(s(c, "status")))));
		s.on("www/api/coupon/clip", r -> {
			ObjectNode page = couponPage(st, r, c -> c.path("status").asInt() == 0);
			List<JsonNode> shops = new ArrayList<JsonNode>();
			for (JsonNode c : page.withArray("items"))
				shops.add(shopView(st, shop(st, s(c, "itemId"))));
			page.set("shops", a(shops));
			return page;
		});
		s.on("www/api/coupon/info", r -> coupon(st, st.need("coupons", "id", r.p("id")), null));
		s.on("www/api/coupon/get", r -> {
			ObjectNode c = st.need("coupons", "id", r.p("couponId"));
			if (c.path("status").asInt() != 0)
				return o("result", 1, "message", "优惠券已下架");
			String uid = s(st.me(), "userId");
			if (!st.all("couponInsts", i -> s(c, "id").equals(s(i, "couponId")) && uid.equals(s(i, "userId"))).isEmpty())
				return o("result", 1, "message", "您已经领取过了");
			if (taken(st, c) >= c.path("total").asInt())
				return o("result", 1, "message", "优惠券已领完");
			ObjectNode inst = o("num", "" + (10000000 + Integer.parseInt(st.newId())), "couponId", s(c, "id"), "userId",
					uid, "status", 0, "time", Store.now());
			st.list("couponInsts").add(inst);
			return coupon(st, c, inst);
		});
		s.on("www/api/coupon/inst", r -> {
			ObjectNode i = st.need("couponInsts", "num", r.p("num"));
			return coupon(st, st.need("coupons", "id", s(i, "couponId")), i);
		});
		s.on("www/api/coupon/use", r -> {
			ObjectNode i = st.find("couponInsts", "num", r.p("num"));
			if (i == null)
				return o("result", 1, "message", "券码无效");
			ObjectNode c = st.need("coupons", "id", s(i, "couponId"));
			ownedShop(st, s(c, "itemId"));
			if (i.path("status").asInt() != 0)
				return o("result", 1, "message", "该券已使用");
			i.put("status", 1);
			return coupon(st, c, i);
		});
		s.on("www/api/coupon/removeInst", r -> {
			ObjectNode i = st.need("couponInsts", "num", r.p("num"));
			ObjectNode c = st.need("coupons", "id", s(i, "couponId"));
			st.remove("couponInsts", "num", r.p("num"));
			return coupon(st, c, null);
		});
		s.on("www/api/coupon/my", r -> {
			String uid = s(st.me(), "userId");
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode i : st.all("couponInsts", i -> uid.equals(s(i, "userId")) && r.p("status", "0").equals(s(i, "status"))))
				items.add(0, coupon(st, st.need("coupons", "id", s(i, "couponId")), i));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), 20, next), "next", next[0]);
		});
		s.on("www/api/coupon/users", r -> {
			ObjectNode c = st.need("coupons", "id", r.p("couponId"));
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (ObjectNode i : st.all("couponInsts", i -> s(c, "id").equals(s(i, "couponId"))))
				items.add(coupon(st, c, i));
			String[] next = new String[1];
			return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
		});

		// ---- recommended places (sp) ----
		s.on("www/api/sp/cats", r -> st.obj("spCats"));
		s.on("www/api/sp/list", r -> spPage(st, r, x -> r.p("id") == null || r.p("id").equals(s(x, "cat"))));
		s.on("www/api/sp/liked", r -> spPage(st, r, x -> ArticleRoutes.has(x, "likes", st.me())));
		s.on("www/api/sp/info", r -> sp(st, st.need("spItems", "id", r.p("id"))));
		s.on("www/api/sp/like", r -> {
			ArticleRoutes.toggle(st.need("spItems", "id", r.p("id")), "likes", st.me(), true);
			return ok();
		});
		s.on("www/api/sp/unlike", r -> {
			ArticleRoutes.toggle(st.need("spItems", "id", r.p("id")), "likes", st.me(), false);
			return ok();
		});
		s.on("www/api/sp/status", r -> {
			ObjectNode out = o();
			for (String id : r.all("id"))
				out.put(id, ArticleRoutes.has(st.need("spItems", "id", id), "likes", st.me()) ? "1" : "0");
			return out;
		});

		// ---- grab (lucky draw on comment floors) ----
		s.on("www/api/grab/settings", r -> o("code", 0, "message", "", "data", st.obj("grabSettings")));
		s.on("www/api/grab/list", r -> grabPage(st, r, a -> a.has("grab")));
		s.on("www/api/grab/my", r -> grabPage(st, r, a -> a.has("grab") && ("1".equals(r.p("type"))
				? s(st.me(), "userId").equals(s(a.with("grab"), "owner")) : !floors(st, a, s(st.me(), "userId")).isEmpty())));
		s.on("www/api/grab/detail", r -> grab(st, ArticleRoutes.article(st, r.p("id"))));
		s.on("www/api/grab/subscribe", r -> {
			ArticleRoutes.toggle(ArticleRoutes.article(st, r.p("id")).with("grab"), "subscribers", st.me(), true);
			return ok();
		});
		s.on("www/api/grab/doit", r -> {
			ObjectNode a = ArticleRoutes.article(st, r.p("id"));
			ObjectNode g = a.with("grab");
			if (status(g) != 3)
				return o("code", 1, "message", status(g) == 2 ? "活动尚未开始" : "活动已结束");
			String uid = s(st.me(), "userId");
			int used = floors(st, a, uid).size(), times = g.path("times").asInt(1);
			if (used >= times)
				return o("code", 1, "message", "您的次数已用完", "remainTimes", 0);
			ObjectNode c = ArticleRoutes.addComment(st, s(a, "id"), s(a, "cmtWords") == null ? "抢" : s(a, "cmtWords"),
					null, null, 0, 0);
			int floor = c.path("floor").asInt();
			String amount = null;
			for (JsonNode d : g.with("rule").withArray("detail"))
				if (d.path("floor").asInt() == floor)
					amount = s(d, "amount");
			if (amount != null)
				g.withArray("winners").add(o("userId", uid, "floor", floor, "amount", amount));
			return o("code", 0, "message", amount != null ? "恭喜中奖" : "未中奖", "comment", ArticleRoutes.comment(st, c),
					"number", floor, "remainTimes", times - used - 1, "win", o("result", amount != null ? 1 : 0, "amount",
							amount == null ? 0 : (int) Double.parseDouble(amount), "shareInfo",
							grabShare(a, "我在抢楼中抢到了第" + floor + "楼")), "winners", winners(st, g));
		});
		s.on("www/api/grab/winners", r -> o("code", 0, "message", "", "data",
				winners(st, ArticleRoutes.article(st, r.p("id")).with("grab"))));
		// the user's result: floors are the floors won (amounts in cents), myFloors how many floors were taken
		s.on("www/api/grab/winDetail", r -> {
			ObjectNode a = ArticleRoutes.article(st, r.p("id"));
			String uid = s(st.me(), "userId");
			int taken = floors(st, a, uid).size();
			List<JsonNode> wins = new ArrayList<JsonNode>();
			int cents = 0;
			for (JsonNode w : winners(st, a.with("grab")))
				if (uid.equals(s(w, "userId"))) {
					wins.add(0, w);
					cents += w.path("amount").asInt();
				}
			String desc = !wins.isEmpty() ? "恭喜您抢中" + wins.size() + "个楼层，共<font color=\"#ff5a5a\">"
					+ String.format("%.2f", cents / 100.0) + "</font>元" : taken > 0 ? "您盖了" + taken + "层楼，很遗憾没有抢中"
							: "您没有参加本次抢楼";
			return o("code", 0, "message", "", "data", o("desc", desc, "myFloors", taken, "floors", wins, "winners",
					winners(st, a.with("grab")), "share", grabShare(a, desc.replaceAll("<[^>]*>", ""))));
		});
		s.on("www/api/grab/apply", r -> {
			ObjectNode a = ArticleRoutes.newArticle(st, s(st.obj("grabSettings"), "clipId"), r.p("title"), r.p("desc"),
					r.p("imageIds"));
			ObjectNode g = a.with("grab");
			g.put("owner", s(st.me(), "userId"));
			g.put("sponsor", r.p("owner"));
			Store.copy(r, g, "type", "phone", "memo");
			Store.copy(r, a, "prefix", "cmtWords");
			g.put("startTime", Store.time(r.p("startTime"), Store.now()));
			g.put("endTime", Store.time(r.p("endTime"), Store.now() + 86400));
			g.put("amount", r.i("amount", 1));
			g.put("fee", r.i("fee", 0));
			g.put("approved", false);
			ObjectNode v = grab(st, a);
			v.set("payInfo", grabPayInfo(st, a));
			return o("code", 0, "message", "申请已提交", "data", v);
		});
		s.on("www/api/grab/cancel", r -> {
			ObjectNode a = ArticleRoutes.article(st, r.p("id"));
			if (!s(st.me(), "userId").equals(s(a.with("grab"), "owner")))
				return o("code", 1, "message", "只能取消自己的申请");
			st.remove("articles", "id", s(a, "id"));
			return o("code", 0, "message", "已取消");
		});
	}

	// ---- shops ----

	static ObjectNode shop(Store st, String itemId) {
		return st.need("shops", "itemId", itemId);
	}

	static ObjectNode ownedShop(Store st, String itemId) {
		ObjectNode x = shop(st, itemId);
		if (!s(st.me(), "userId").equals(s(x, "owner")))
			throw new ApiServer.Status(403, "不是您的店铺");
		return x;
	}

	static ObjectNode owned(Store st, ObjectNode product) {
		ownedShop(st, s(product, "itemId"));
		return product;
	}

	/** A shop as the app reads it (OrderItemMeta). */
	static ObjectNode shopView(Store st, ObjectNode x) {
		ObjectNode owner = st.user(s(x, "owner"));
		int sells = 0;
		for (ObjectNode o : st.all("orders", o -> s(x, "itemId").equals(s(o, "itemId")) && o.path("status").asInt() >= DONE
				&& o.path("status").asInt() <= REVIEWED))
			sells++;
		return o("itemId", s(x, "itemId"), "title", s(x, "title"), "memo", s(x, "desc"), "imageId", s(x, "imageId"),
				"clipId", s(x, "clipId"), "cuttURL", "http://www.appsite.example/shop/" + s(x, "itemId"), "rev", s(x, "rev"),
				"status", x.path("status").asInt(), "openTime", s(x, "openTime"), "closeTime", s(x, "closeTime"),
				"createTime", x.path("createTime").asLong(), "lat", s(x, "lat"), "lng", s(x, "lng"), "ownerName",
				s(x, "name"), "ownerTel", s(x, "tel"), "ownerAddress", s(x, "address"), "ownerAvatar", s(owner, "avatar"),
				"ownerUserId", s(owner, "userId"), "ownerUserName", s(owner, "name"), "ownerUser",
				st.userInfo(s(x, "owner")), "owner", o("name", s(x, "name"), "tel", s(x, "tel"), "address", s(x, "address")),
				"params", shopParams(st, x), "paramArea", s(x.with("delivery"), "area"),
				"sellStat", o("sells", sells, "rate", "100%"), "stat", o("likes", x.withArray("likes").size()), "images",
				Store.images(x.withArray("imageIds")));
	}

	/** The shop's switches as the app reads them (OrderItemMeta.params: "1" on, "0" off). */
	static ObjectNode shopParams(Store st, ObjectNode x) {
		JsonNode d = x.with("delivery");
		int coupons = st.all("coupons", c -> s(x, "itemId").equals(s(c, "itemId")) && c.path("status").asInt() == 0).size();
		return o("pay", x.path("onlinePay").asBoolean() ? "1" : "0", "cash", x.path("cashPay").asBoolean(true) ? "1" : "0",
				"message", "1", "self", s(d, "self"), "toHome", s(d, "toHome"), "address", s(d, "address"), "minAmount",
				s(d, "minAmount"), "coupon", "" + coupons, "coupon_disabled", "0", "member_enabled", "1", "member",
				x.path("memberOpen").asBoolean() ? "1" : "0", "memberIntro", s(x, "memberIntro"), "msg", s(x, "msg"),
				"fields", String.join(",", Store.texts(x.withArray("fields"))));
	}

	static ObjectNode shopPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode x : st.all("shops", x -> x.path("status").asInt() == 0 && p.test(x)))
			items.add(shopView(st, x));
		String[] next = new String[1];
		return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
	}

	// ---- products ----

	static boolean inClip(ObjectNode p, String clipId) {
		for (JsonNode c : p.withArray("clipIds"))
			if (c.asText().equals(clipId))
				return true;
		return false;
	}

	static List<ObjectNode> products(Store st, Predicate<ObjectNode> p) {
		List<ObjectNode> list = st.all("products", x -> !x.path("deleted").asBoolean()
				&& shop(st, s(x, "itemId")).path("status").asInt() == 0 && p.test(x));
		list.sort(Comparator.comparing((ObjectNode x) -> s(x, "pin") == null ? "" : s(x, "pin")).reversed()
				.thenComparingLong(x -> -x.path("createTime").asLong()));
		return list;
	}

	static ObjectNode productPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<ObjectNode> list = products(st, p);
		String[] next = new String[1];
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode x : st.page(list, r.p("offset"), r.i("size", 10), next))
			items.add(product(st, x, false));
		return o("items", items, "next", next[0], "nextStatus", next[0].equals("-1") ? "-1" : "0");
	}

	/** A product as the app reads it (OrderProductMeta); full adds its shop, reviews and messages. */
	static ObjectNode product(Store st, ObjectNode p, boolean full) {
		ObjectNode v = p.deepCopy();
		for (String f : new String[] { "clipIds", "discounts", "notice", "sells", "deleted", "imageIds", "recommend" })
			v.remove(f);
		ArrayNode ids = p.withArray("imageIds");
		v.put("productId", s(p, "id"));
		v.put("imageId", ids.size() > 0 ? ids.get(0).asText() : null);
		v.set("imageInfo", ids.size() > 0 ? Store.images(ids).get(0) : null);
		v.set("images", Store.images(ids));
		v.put("sellOut", p.has("stock") && p.path("stock").asInt() <= 0);
		boolean mine = s(st.me(), "userId").equals(s(shop(st, s(p, "itemId")), "owner"));
		v.put("productEditable", mine);
		v.put("productPin", mine);
		v.set("stat", o("sells", p.path("sells").asInt(), "reviews",
				st.all("reviews", x -> s(p, "id").equals(s(x, "productId"))).size()));
		if (p.path("type").asInt() > 0) { // 1 rush, 2 group buy: both sell in a time window
			long start = p.has("groupStart") ? p.path("groupStart").asLong() : Store.time(s(p, "groupStartTime"), Store.now());
			long end = p.has("groupClose") ? p.path("groupClose").asLong() : Store.time(s(p, "groupCloseTime"), Store.now() + 86400);
			v.put("groupStartDateTime", start);
			v.put("remainSeconds", Math.max(0, start - Store.now()));
			v.put("endSeconds", Math.max(0, end - Store.now()));
			v.put("groupSellAmount", p.path("sells").asInt());
			int status = Store.now() < start ? 1 : Store.now() < end ? 2 : 3; // waiting, running, closed
			v.put("groupStatus", status);
			v.put("currentGroupStatus", status);
			v.putIfAbsent("data", o()); // the sale's extras (shareDiscount), read while it runs
		}
		if (s(p, "recommend") != null)
			v.set("recommend", o("name", s(st.user(s(shop(st, s(p, "itemId")), "owner")), "name"), "words", s(p, "recommend")));
		if (full) {
			v.set("shop", shopView(st, shop(st, s(p, "itemId"))));
			List<JsonNode> reviews = new ArrayList<JsonNode>();
			for (ObjectNode x : st.all("reviews", x -> s(p, "id").equals(s(x, "productId"))))
				reviews.add(0, review(st, x));
			v.set("reviews", a(reviews.subList(0, Math.min(3, reviews.size()))));
			List<JsonNode> related = new ArrayList<JsonNode>();
			for (ObjectNode x : products(st, x -> s(p, "itemId").equals(s(x, "itemId")) && x != p))
				if (related.size() < 4)
					related.add(product(st, x, false));
			v.set("relatedProducts", a(related));
		}
		return v;
	}

	static ObjectNode review(Store st, ObjectNode v) {
		return o("id", s(v, "id"), "productId", s(v, "productId"), "review", s(v, "review"), "rating",
				v.path("rating").asDouble(), "status", "0", "createTime", v.path("createTime").asLong() * 1000, "creator",
				st.userInfo(s(v, "userId")), "images", Store.images(v.withArray("images")));
	}

	// ---- orders ----

	static ObjectNode order(Store st, String id) {
		ObjectNode o = st.need("orders", "orderId", id);
		String uid = s(st.me(), "userId");
		if (!uid.equals(s(o, "userId")) && !uid.equals(s(shop(st, s(o, "itemId")), "owner")))
			throw new ApiServer.Status(403, "不是您的订单");
		return o;
	}

	static String statusText(int status) {
		switch (status) {
		case WAIT:
		case PAID:
			return "待确认";
		case CONFIRMED:
			return "已确认";
		case UNPAID:
			return "待付款";
		case CANCELLED:
			return "已取消";
		case CLOSED:
			return "已关闭";
		case DONE:
		case REVIEWED:
			return "已完成";
		case REFUND:
			return "退款申请中";
		case REFUNDED:
			return "已退款";
		case REFUSED:
			return "商家拒绝退款";
		case COMPLAINED:
			return "申诉中";
		default:
			return "";
		}
	}

	/**
	 * An order as the app reads it (OrderOrderMeta; its screens take createTime in milliseconds). The stored amount
	 * is what the buyer pays, the discount already taken off: it is also the shop's turnover.
	 */
	static ObjectNode orderView(Store st, ObjectNode o) {
		ObjectNode x = shop(st, s(o, "itemId"));
		List<JsonNode> products = new ArrayList<JsonNode>();
		for (JsonNode p : o.withArray("products")) {
			ObjectNode prod = st.find("products", "id", s(p, "id"));
			ArrayNode ids = prod == null ? Store.JSON.createArrayNode() : prod.withArray("imageIds");
			products.add(o("id", s(p, "id"), "name", s(p, "name"), "num", p.path("num").asInt(), "price", s(p, "price"),
					"image", ids.size() > 0 ? ids.get(0).asText() : null, "images", ids));
		}
		int status = o.path("status").asInt();
		boolean seller = s(st.me(), "userId").equals(s(x, "owner"));
		return o("code", 0, "message", "", "orderId", s(o, "orderId"), "type", o.path("type").asInt(), "status", status,
				"statusMessage", statusText(status), "createTime", o.path("createTime").asLong() * 1000, "amount", s(o, "amount"),
				"turnover", s(o, "amount"), "discount", s(o, "discount"), "num", s(o, "num"), "reason", s(o, "reason"), "isAction",
				seller ? status == WAIT || status == PAID || status == REFUND : status == CONFIRMED || status == UNPAID, "buyer", st.userInfo(s(o, "userId")),
				"item", shopView(st, x), "pay", o("type", o.path("payType").asInt(), "payStatusMessage",
						o.path("payType").asInt() == 1 ? "未支付" : "到店付款"), "data", o.get("data"), "products", products,
				"payInfo", payInfo(st, o));
	}

	/**
	 * Whether an order belongs in a tab of the order lists (the app's tab codes): the shop's 101 to handle, 102
	 * confirmed, 103 done, 104 closed, 105 refunds; the buyer's 201 going on, 204 to review, 202 refunds, 203
	 * closed; anything else (blank, -99) all.
	 */
	static boolean inTab(String tab, ObjectNode o) {
		int st = o.path("status").asInt();
		switch (tab) {
		case "101":
			return st == WAIT || st == PAID;
		case "102":
			return st == CONFIRMED;
		case "103":
			return st == DONE || st == REVIEWED;
		case "104":
		case "203":
			return st == CANCELLED || st == CLOSED;
		case "105":
		case "202":
			return st >= REFUND && st <= COMPLAINED;
		case "201":
			return st == WAIT || st == CONFIRMED || st == UNPAID || st == PAID;
		case "204":
			return st == DONE;
		default:
			return true;
		}
	}

	/** The group product of a group-buy order (type 2): its first product. */
	static String groupProduct(ObjectNode o) {
		return s(o.withArray("products").get(0), "id");
	}

	static List<ObjectNode> groupOrders(Store st, String productId, String tab) {
		List<ObjectNode> list = st.all("orders", o -> o.path("type").asInt() == 2 && productId.equals(groupProduct(o))
				&& inTab(tab, o));
		list.sort(Comparator.comparingLong(o -> -o.path("createTime").asLong()));
		return list;
	}

	/**
	 * A group product's orders as the shop's list shows them (OrderOrderMeta type 3): the product with the count of
	 * all its orders, their turnover, whether the group has reached its minimum and whether the shop can confirm.
	 */
	static ObjectNode groupRow(Store st, String productId, String tab) {
		ObjectNode p = st.need("products", "id", productId);
		List<ObjectNode> orders = groupOrders(st, productId, tab);
		int num = 0;
		double turnover = 0;
		boolean action = false;
		for (ObjectNode o : orders) {
			for (JsonNode x : o.withArray("products"))
				if (productId.equals(s(x, "id")))
					num += x.path("num").asInt();
			turnover += Double.parseDouble(s(o, "amount"));
			action |= o.path("status").asInt() == WAIT || o.path("status").asInt() == PAID;
		}
		ObjectNode first = orders.get(0);
		ArrayNode ids = p.withArray("imageIds");
		return o("orderId", productId, "type", 3, "status", first.path("status").asInt(), "statusMessage",
				statusText(first.path("status").asInt()), "createTime", first.path("createTime").asLong() * 1000,
				"turnover", String.format("%.2f", turnover), "isGroupStatus", p.path("sells").asInt() >= p.path("groupMinAmount")
						.asInt(), "isAction", action, "item", shopView(st, shop(st, s(p, "itemId"))), "pay",
				o("type", first.path("payType").asInt()), "products", a(List.of(o("id", productId, "name", s(p, "name"), "num",
						num, "price", p.has("groupPrice") ? s(p, "groupPrice") : s(p, "price"), "image",
						ids.size() > 0 ? ids.get(0).asText() : null, "images", ids))));
	}

	static ObjectNode payInfo(Store st, ObjectNode o) {
		double amount = Double.parseDouble(s(o, "amount"));
		return o("orderId", s(o, "orderId"), "title", s(shop(st, s(o, "itemId")), "title"), "amount", amount,
				"accountAmount", 0, "payAmount", amount, "payMethods", st.list("payMethods"), "status", 0);
	}

	/** A seller's step: the order must be in one of the states from; it goes to state to (and the buyer is told). */
	static ObjectNode sellerStep(Store st, String orderId, int[] from, int to, String message) {
		ObjectNode o = order(st, orderId);
		if (!s(st.me(), "userId").equals(s(shop(st, s(o, "itemId")), "owner")))
			return fail(1, "只有商家可以操作");
		if (!java.util.Arrays.stream(from).anyMatch(f -> f == o.path("status").asInt()))
			return fail(1, "订单状态不允许此操作");
		o.put("status", to);
		if (message != null)
			st.list("messages").add(o("id", st.newId(), "to", s(o, "userId"), "from", s(st.me(), "userId"), "type",
					message, "text", "订单" + s(o, "num") + statusText(to), "time", Store.now()));
		return ok();
	}

	static ObjectNode buyerStep(Store st, String orderId, int from, int to) {
		ObjectNode o = order(st, orderId);
		if (!s(st.me(), "userId").equals(s(o, "userId")))
			return fail(1, "只有买家可以操作");
		if (o.path("status").asInt() != from)
			return fail(1, "订单状态不允许此操作");
		o.put("status", to);
		return ok();
	}

	/** Whose account: the shop with that itemId (its owner signed in), else the user's own wallet ("0"). */
	static ObjectNode holder(Store st, String itemId) {
		return st.find("shops", "itemId", itemId) != null ? ownedShop(st, itemId) : st.me();
	}

	static String key(ObjectNode holder) {
		return holder.has("itemId") ? s(holder, "itemId") : "user:" + s(holder, "userId");
	}

	/** The account (AccountInfoMeta); status 1 while a withdrawal is in work (they all stay 处理中 here). */
	static ObjectNode account(Store st, ObjectNode x) {
		JsonNode acc = x.with("account");
		double out = 0;
		for (ObjectNode w : st.all("withdraws", w -> key(x).equals(s(w, "itemId"))))
			out += Double.parseDouble(s(w, "amount"));
		ObjectNode bank = st.find("banks", "name", s(acc, "bankName"));
		return o("code", "0", "message", "", "status", out > 0 ? 1 : 0, "name", s(acc, "name"),
				"account", s(acc, "account"), "accountType", "储蓄卡", "bankName", s(acc, "bankName"), "bank", bank,
				"amount", x.path("balance").asDouble(), "minAmount", 1, "withdrawTotal", out, "intro",
				"提现申请将在3个工作日内处理", "time",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
	}

	static void addWithdraw(Store st, ObjectNode x, double amount) {
		x.put("balance", x.path("balance").asDouble() - amount);
		st.list("withdraws").add(o("itemId", key(x), "amount", String.format("%.2f", amount), "time",
				java.time.LocalDate.now().toString()));
		if (!x.has("itemId")) {
			String card = s(x.with("account"), "account");
			x.withArray("accountHistory").add(o("seqId", st.newId(), "title", "提现", "memo", "提现到"
					+ s(x.with("account"), "bankName") + " 尾号" + (card == null ? "" : card.substring(Math.max(0,
							card.length() - 4))), "amount", "" + -Math.round(amount * 100), "type", "-1", "time", Store.now()));
		}
	}

	// ---- coupons ----

	static void editCoupon(ApiServer.Req r, ObjectNode c) {
		Store.copy(r, c, "title", "desc", "from", "to", "startTime");
		if (r.p("total") != null)
			c.put("total", r.i("total", 0));
		if (r.p("images") != null)
			c.set("imageIds", a(Store.split(r.p("images"))));
	}

	static int taken(Store st, ObjectNode c) {
		return st.all("couponInsts", i -> s(c, "id").equals(s(i, "couponId"))).size();
	}

	/** A coupon (CouponItemMeta); with an instance (a user's copy), its number, QR link and state. */
	static ObjectNode coupon(Store st, ObjectNode c, ObjectNode inst) {
		ObjectNode x = shop(st, s(c, "itemId"));
		ObjectNode v = o("id", s(c, "id"), "title", s(c, "title"), "desc", s(c, "desc"), "from", s(c, "from"), "to",
				s(c, "to"), "itemId", s(c, "itemId"), "images", Store.images(c.withArray("imageIds")), "total",
				c.path("total").asInt(), "left", c.path("total").asInt() - taken(st, c), "status", c.path("status").asInt(),
				"result", 0, "url", "http://www.appsite.example/coupon/" + s(c, "id"), "shop",
				o("itemId", s(x, "itemId"), "name", s(x, "title"), "tel", s(x, "tel"), "ownerId", s(x, "owner"),
						"ownerName", s(st.user(s(x, "owner")), "name")));
		if (inst != null) {
			v.put("num", s(inst, "num"));
			v.put("qr", "http://www.appsite.example/qr/coupon/" + s(inst, "num"));
			v.put("status", inst.path("status").asInt());
			v.set("user", st.userInfo(s(inst, "userId")));
		}
		return v;
	}

	static ObjectNode couponPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode c : st.all("coupons", p))
			items.add(coupon(st, c, null));
		String[] next = new String[1];
		return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
	}

	// ---- sp ----

	static ObjectNode sp(Store st, ObjectNode x) {
		return o("id", s(x, "id"), "name", s(x, "name"), "memo", s(x, "memo"), "address", s(x, "address"), "tel",
				s(x, "tel"), "lat", s(x, "lat"), "lng", s(x, "lng"), "image", o("imageId", s(x, "imageId"), "width", 640,
						"height", 480), "stat", o("likes", x.withArray("likes").size()));
	}

	static ObjectNode spPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode x : st.all("spItems", p))
			items.add(sp(st, x));
		String[] next = new String[1];
		return o("items", st.page(items, r.p("offset"), r.i("size", 20), next), "next", next[0]);
	}

	// ---- grab ----

	static int status(JsonNode g) {
		long now = Store.now();
		return now < g.path("startTime").asLong() ? 2 : now < g.path("endTime").asLong() ? 3 : 4;
	}

	static List<ObjectNode> floors(Store st, ObjectNode a, String uid) {
		return st.all("comments", c -> s(a, "id").equals(s(c, "articleId")) && uid.equals(s(c, "userId")));
	}

	static List<JsonNode> winners(Store st, ObjectNode g) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode w : g.withArray("winners")) {
			ObjectNode u = st.user(s(w, "userId"));
			out.add(0, o("userId", s(w, "userId"), "name", s(u, "name"), "avatar", s(u, "avatar"), "floor",
					w.path("floor").asInt(), "amount", (int) w.path("amount").asDouble()));
		}
		return out;
	}

	/** What a grab's result is shared with (GrabShareMeta); extraTime: no extra tries for sharing here. */
	static ObjectNode grabShare(ObjectNode a, String desc) {
		ArrayNode ids = a.withArray("imageIds");
		return o("title", s(a, "title"), "desc", desc, "url", ArticleRoutes.url(a), "image",
				ids.size() > 0 ? ids.get(0).asText() : null, "button", "分享给好友", "extraTime", 0);
	}

	/** A grab's bill (PayInfoDataMeta): the prize money and the fee, sent in cents, owed in yuan; never paid. */
	static ObjectNode grabPayInfo(Store st, ObjectNode a) {
		JsonNode g = a.with("grab");
		double amount = (g.path("amount").asDouble() + g.path("fee").asDouble()) / 100;
		return o("orderId", s(a, "id"), "title", s(a, "title"), "amount", amount, "accountAmount", 0, "payAmount", amount,
				"payMethods", st.list("payMethods"), "status", 0);
	}

	/** A grab article (ArticleBvo with the draw's state, times (start/end in milliseconds) and winners). */
	static ObjectNode grab(Store st, ObjectNode a) {
		ObjectNode v = ArticleRoutes.view(st, a);
		ObjectNode g = a.with("grab");
		String uid = s(st.me(), "userId");
		int used = floors(st, a, uid).size(), times = g.path("times").asInt(1);
		long now = Store.now();
		v.remove("grab");
		v.put("status", status(g));
		v.put("startTime", g.path("startTime").asLong() * 1000);
		v.put("endTime", g.path("endTime").asLong() * 1000);
		v.put("remainSeconds", Math.max(0, g.path("startTime").asLong() - now));
		v.put("endSeconds", Math.max(0, g.path("endTime").asLong() - now));
		v.put("amount", g.path("amount").asInt());
		v.put("times", times);
		v.put("remainTimes", Math.max(0, times - used));
		v.set("rule", g.with("rule"));
		v.put("subscribed", ArticleRoutes.has(g, "subscribers", st.me()) ? 1 : 0);
		v.set("winners", a(winners(st, g)));
		List<Integer> wins = new ArrayList<Integer>();
		for (JsonNode w : g.withArray("winners"))
			if (uid.equals(s(w, "userId")))
				wins.add(w.path("floor").asInt());
		v.set("wins", a(wins));
		v.put("win", !wins.isEmpty());
		// owner: the sponsor the apply form names (主办方), else the applicant's name
		v.put("owner", s(g, "sponsor") != null ? s(g, "sponsor") : s(st.user(s(g, "owner")), "name"));
		return v;
	}

	static ObjectNode grabPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<ObjectNode> list = st.all("articles", p);
		list.sort(Comparator.comparingLong(a -> -a.with("grab").path("startTime").asLong()));
		String[] next = new String[1];
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (ObjectNode a : st.page(list, r.p("offset"), r.i("size", 10), next))
			items.add(grab(st, a));
		return o("code", 0, "message", "", "items", items, "next", next[0]);
	}
}
