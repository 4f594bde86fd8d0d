/*
 * Registers request handlers for the shop API and an AMap-style place search on the given
 * ApiServer. Each handler is keyed by a path pattern, reads the `*` parts from `r.seg` in order,
 * and reads or edits JSON records held in the shared `Store` lists (providers, serviceProducts,
 * serviceOrders, serviceReviews, addresses, places). Records are changed in place, so later reads
 * see each change. Copies made by `provider`, `product` and `order` add derived fields such as
 * scores, sales and names without storing them. An order gets its first status when created. Later
 * status changes go through `step`, which checks the allowed source states and appends to the
 * order's histories. Owner checks throw `ApiServer.Status` 403 before any change is made.
 */
package apiserver;

import static apiserver.Store.a;
import static apiserver.Store.o;
import static apiserver.Store.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The shop API host (local services): service categories, providers and their services, reviews, favourites
 * and likes, the user's service orders (numbers as the app's OrderStatus: 1 待付款, 2 待服务, 3 待评价, 4 已完成,
 * 5 已关闭, 6 已取消; payment stays unpaid, a free service goes straight to 待服务), a provider's incoming orders,
 * addresses and areas, the home page blocks; and AMap's place search that the POI search stand-in calls.
 */
class ServiceRoutes {

	static void register(ApiServer s) {
		final Store st = s.store;

		// ---- categories ----
		s.on("shop/categories", r -> {
			String parent = r.p("parent");
			JsonNode list = st.list("serviceCategories");
			if (parent != null && !parent.isEmpty() && !"0".equals(parent))
				list = category(st, parent).withArray("categories");
			return o("code", 0, "data", list);
		});
		s.on("shop/categories/*", r -> o("code", 0, "message", "", "data", category(st, r.seg.get(0))));
		s.on("shop/theme", r -> o("code", 0, "data", o("category_theme", s(st.obj("app"), "categoryTheme"))));

		// ---- providers and their services ----
		s.on("shop/providers", r -> {
			List<String> cats = Store.split(r.p("filter_category"));
			String name = r.p("filter_name");
			List<JsonNode> list = new ArrayList<JsonNode>();
			for (ObjectNode p : st.all("providers", p -> (cats.isEmpty() || cats.stream().anyMatch(c -> hasCategory(st, p, c)))
					&& (name == null || name.isEmpty() || s(p, "name").contains(name))))
				list.add(provider(st, p, true));
			return page(list, r);
		});
		s.on("shop/providers/*/app_id/*", r -> o("code", 0, "message", "", "data",
				provider(st, st.need("providers", "provider_id", r.seg.get(0)), true)));
		s.on("shop/providers/*/categories", r -> {
			List<JsonNode> cats = new ArrayList<JsonNode>();
			for (JsonNode c : st.need("providers", "provider_id", r.seg.get(0)).withArray("categories"))
				cats.add(category(st, c.asText()));
			return o("code", 0, "data", cats);
		});
		s.on("shop/providers/*/products", r -> {
			String pid = r.seg.get(0);
			return productPage(st, r, p -> pid.equals(s(p, "provider_id")) && !"1".equals(s(p, "suspended")));
		});
		s.on("shop/providers/*/calls", r -> {
			ObjectNode d = st.need("providers", "provider_id", r.seg.get(0)).with("detail");
			d.put("calls_number", d.path("calls_number").asInt() + 1);
			return Store.ok();
		});
		s.on("shop/products", r -> {
			String f = r.p("filter"), type = r.p("product_type");
			return productPage(st, r, p -> !"1".equals(s(p, "suspended"))
					&& (type == null || type.isEmpty() || type.equals(s(p, "product_type")))
					&& (f == null || f.isEmpty() || (s(p, "title") + s(p, "description")).contains(f)
							|| hasProductCategory(p, f)));
		});
		s.on("shop/products/*", r -> o("code", 0, "message", "", "data", product(st, service(st, r.seg.get(0)))));
		s.on("shop/products/*/recommend", r -> {
			ObjectNode p = service(st, r.seg.get(0));
			return productPage(st, r, x -> x != p && s(p, "provider_id").equals(s(x, "provider_id")));
		});
		s.on("shop/products/*/reviews", r -> reviews(st, r, v -> r.seg.get(0).equals(s(v, "product_id"))));
		s.on("shop/reviews", r -> reviews(st, r, v -> (r.p("filter_provider_id") == null
				|| r.p("filter_provider_id").equals(s(v, "provider_id")))
				&& (r.p("product_id") == null || r.p("product_id").equals(s(v, "product_id")))));
		for (String mark : new String[] { "like", "favor" }) {
			s.on("shop/products/*/can_" + mark, r -> o("code", 0, "data",
					o("can_" + mark, !ArticleRoutes.has(service(st, r.seg.get(0)), mark + "s", st.me()))));
			s.on("shop/products/*/do_" + mark, r -> {
				ArticleRoutes.toggle(service(st, r.seg.get(0)), mark + "s", st.me(), true);
				return Store.ok();
			});
			s.on("shop/products/*/undo_" + mark, r -> {
				ArticleRoutes.toggle(service(st, r.seg.get(0)), mark + "s", st.me(), false);
				return Store.ok();
			});
		}
		s.on("shop/account/favors", r -> productPage(st, r, p -> ArticleRoutes.has(p, "favors", st.me())));
		s.on("shop/account/favors/invalid", r -> {
			for (ObjectNode p : st.all("serviceProducts", p -> "1".equals(s(p, "suspended")) || p.path("status").asInt() == 0))
				ArticleRoutes.toggle(p, "favors", st.me(), false);
			return Store.ok();
		});

		// ---- the provider's own account ----
		s.on("shop/account", r -> o("code", 0, "message", "", "app_key", s(st.me(), "appKey"), "salt", s(st.me(), "salt")));
		s.on("shop/account/provider", r -> {
			ObjectNode p = st.find("providers", "app_customer_id", s(st.me(), "userId"));
			if (r.method.equals("GET"))
				// a user who isn't a provider yet gets an empty one (nothing is stored before the form is sent)
				return o("code", 0, "message", "", "data", p != null ? provider(st, p, true)
						: o("app_customer_id", s(st.me(), "userId"), "name", s(st.me(), "name"), "avatar_image_url",
								s(st.me(), "avatar")));
			if (p == null) {
				// the new provider is named and pictured as the user, as the GET above shows it
				p = o("provider_id", st.newId(), "app_customer_id", s(st.me(), "userId"), "name", s(st.me(), "name"),
						"avatar_image_url", s(st.me(), "avatar"));
				st.list("providers").add(p);
			}
			for (String f : new String[] { "name", "sex", "avatar_image_url", "description" })
				if (r.json.has(f))
					p.set(f, r.json.get(f));
			if (r.json.has("detail") && r.json.get("detail").size() > 0)
				p.with("detail").setAll((ObjectNode) r.json.get("detail").get(0));
			// the 完善信息 form sends the place and phones flat
			for (String f : new String[] { "age", "telephone", "landline", "location_name", "location_where",
					"location_latitude", "location_longitude" })
				if (r.json.has(f))
					p.with("detail").set(f, r.json.get(f));
			if (r.json.has("categories")) {
				ArrayNode cats = p.putArray("categories");
				for (JsonNode c : r.json.get("categories"))
					cats.add(c.isObject() ? s(c, "category_id") : c.asText());
			}
			return Store.ok();
		});
		s.on("shop/account/categories", r -> {
			ObjectNode p = myProvider(st);
			for (JsonNode c : r.json.withArray("categories"))
				if (!hasCategory(st, p, c.asText()))
					p.withArray("categories").add(c.asText());
			return Store.ok();
		});
		s.on("shop/account/categories/*/app", r -> {
			ArrayNode cats = myProvider(st).withArray("categories");
			for (int i = cats.size() - 1; i >= 0; i--)
				if (cats.get(i).asText().equals(r.seg.get(0)))
					cats.remove(i);
			return Store.ok();
		});
		s.on("shop/account/products", r -> {
			ObjectNode me = myProvider(st);
			return productPage(st, r, p -> s(me, "provider_id").equals(s(p, "provider_id")));
		});
		s.on("shop/service_products", r -> {
			ObjectNode p = (ObjectNode) r.json.deepCopy(), me = myProvider(st);
			p.put("product_id", st.newId());
			p.put("provider_id", s(me, "provider_id"));
			p.put("status", 1);
			// the app sends the title only; the order rows read the name
			p.put("name", s(p, "title"));
			st.list("serviceProducts").add(p);
			// its provider now serves its category
			for (JsonNode c : p.withArray("product_categories"))
				if (!hasCategory(st, me, s(c, "category_id")))
					me.withArray("categories").add(s(c, "category_id"));
			return o("code", 0, "message", "", "data", o("product_id", s(p, "product_id"), "rivals_num",
					st.all("serviceProducts", x -> x != p && sameCategory(x, p)).size()));
		});
		s.on("shop/service_products/*", r -> {
			ObjectNode p = service(st, r.seg.get(0));
			if (!s(myProvider(st), "provider_id").equals(s(p, "provider_id")))
				throw new ApiServer.Status(403, "不是您的服务");
			if (r.method.equals("DELETE"))
				st.remove("serviceProducts", "product_id", s(p, "product_id"));
			else
				r.json.fields().forEachRemaining(e -> {
					if (!e.getKey().equals("product_id") && !e.getValue().isNull())
						p.set(e.getKey(), e.getValue());
				});
			return Store.ok();
		});

		// ---- service orders ----
		s.on("shop/account/service_orders", r -> {
			String uid = s(st.me(), "userId");
			if (r.method.equals("GET"))
				return orderPage(st, r, x -> uid.equals(s(x, "app_customer_id")));
			ObjectNode addr = st.find("addresses", "address_id", s(r.json, "address_id"));
			double total = 0;
			ArrayNode items = Store.JSON.createArrayNode();
			String provider = null;
			for (JsonNode line : r.json.withArray("products")) {
				ObjectNode p = service(st, s(line, "product_id"));
				if ("1".equals(s(p, "suspended")))
					return o("code", 1, "message", "服务已下架");
				provider = s(p, "provider_id");
				total += p.path("price").asDouble() * Math.max(1, line.path("quantity").asInt(1));
				items.add(o("product_id", s(p, "product_id"), "quantity", Math.max(1, line.path("quantity").asInt(1)),
						"come_to_provider", line.path("come_to_provider").asInt()));
			}
			if (provider == null)
				return o("code", 1, "message", "请选择服务");
			ObjectNode order = o("order_id", st.newId(), "order_status_id", total > 0 ? 1 : 2, "date_added",
					java.time.LocalDateTime.now().toString().replace('T', ' ').substring(0, 19), "total", total, "comment",
					s(r.json, "comment"), "provider_id", provider, "app_customer_id", uid, "products", items, "address",
					addr);
			order.put("accept_key", String.format("%08d", UserRoutes.RANDOM.nextInt(100000000)));
			// the service code, as the app's scanner reads it (QrScanActivityFactory, ServiceOrderCodeResultActivity)
			order.put("qr_code_info", "http://www.appsite.example/qr/service/service_order:1,order_id:"
					+ s(order, "order_id") + ",accept_key:" + s(order, "accept_key"));
			history(order);
			st.list("serviceOrders").add(order);
			return o("code", 0, "message", "", "data", o("order_id", s(order, "order_id")));
		});
		s.on("shop/account/service_orders/*", r -> o("code", 0, "message", "", "data", order(st, myOrder(st, r.seg.get(0)))));
		s.on("shop/account/service_orders/*/cancel", r -> step(myOrder(st, r.seg.get(0)), new int[] { 1, 2 }, 6));
		s.on("shop/account/orders/*", r -> {
			ObjectNode x = myOrder(st, r.seg.get(0));
			int to = r.json.path("order_status_id").asInt();
			return step(x, to == 6 ? new int[] { 1, 2 } : to == 3 ? new int[] { 2 } : new int[] { 3 }, to);
		});
		s.on("shop/provider/in_orders", r -> {
			ObjectNode me = myProvider(st);
			return orderPage(st, r, x -> s(me, "provider_id").equals(s(x, "provider_id")));
		});
		s.on("shop/provider/in_orders/*", r -> {
			ObjectNode x = inOrder(st, r.seg.get(0));
			if (r.method.equals("GET"))
				return o("code", 0, "message", "", "data", order(st, x));
			int to = r.json.path("order_status_id").asInt();
			return step(x, to == 5 ? new int[] { 1, 2 } : new int[] { 2 }, to);
		});
		s.on("shop/provider/in_orders/*/accept", r -> {
			ObjectNode x = inOrder(st, r.seg.get(0));
			if (!s(x, "accept_key").equals(r.p("accept_key")))
				return o("code", 1, "message", "服务码不正确");
			ObjectNode res = step(x, new int[] { 2 }, 3);
			if (res.path("code").asInt() == 0) {
				ObjectNode d = st.need("providers", "provider_id", s(x, "provider_id")).with("detail");
				d.put("total_in_orders", d.path("total_in_orders").asInt() + 1);
			}
			return res;
		});
		s.on("shop/account/reviews", r -> {
			String uid = s(st.me(), "userId");
			if (r.method.equals("GET"))
				return reviews(st, r, v -> uid.equals(s(v, "app_customer_Id")));
			ObjectNode x = myOrder(st, s(r.json, "order_id"));
			if (x.path("order_status_id").asInt() != 3)
				return o("code", 1, "message", "订单当前不能评价");
			ObjectNode v = (ObjectNode) r.json.deepCopy();
			v.put("review_id", st.newId());
			v.put("provider_id", s(x, "provider_id"));
			v.put("app_customer_Id", uid);
			v.put("date_added", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
			st.list("serviceReviews").add(v);
			return step(x, new int[] { 3 }, 4);
		});
		s.on("shop/account/reviews/*", r -> {
			ObjectNode v = st.need("serviceReviews", "review_id", r.seg.get(0));
			if (!s(st.me(), "userId").equals(s(v, "app_customer_Id")))
				return o("code", 1, "message", "只能删除自己的评价");
			st.remove("serviceReviews", "review_id", r.seg.get(0));
			return Store.ok();
		});

		// ---- addresses ----
		s.on("shop/account/addresses", r -> {
			String uid = s(st.me(), "userId");
			if (r.method.equals("GET")) {
				List<ObjectNode> list = st.all("addresses", x -> uid.equals(s(x, "userId")));
				list.sort(Comparator.comparing(x -> !x.path("default").asBoolean()));
				List<JsonNode> out = new ArrayList<JsonNode>();
				for (ObjectNode x : list) {
					ObjectNode v = x.deepCopy();
					v.remove("userId");
					out.add(v);
				}
				return o("code", 0, "message", "", "data", out);
			}
			ObjectNode x = (ObjectNode) r.json.deepCopy();
			x.put("address_id", st.newId());
			x.put("userId", uid);
			x.put("default", st.all("addresses", y -> uid.equals(s(y, "userId"))).isEmpty());
			st.list("addresses").add(x);
			return Store.ok("message", s(x, "address_id"));
		});
		s.on("shop/account/addresses/*", r -> {
			ObjectNode x = myAddress(st, r.seg.get(0));
			if (r.method.equals("DELETE"))
				st.remove("addresses", "address_id", s(x, "address_id"));
			else
				r.json.fields().forEachRemaining(e -> {
					if (!e.getKey().equals("address_id"))
						x.set(e.getKey(), e.getValue());
				});
			return Store.ok();
		});
		s.on("shop/account/addresses/*/default", r -> {
			ObjectNode x = myAddress(st, r.seg.get(0));
			for (ObjectNode y : st.all("addresses", y -> s(st.me(), "userId").equals(s(y, "userId"))))
				y.put("default", y == x);
			return Store.ok();
		});
		s.on("shop/addresses/areas", r -> o("code", 0, "data", st.obj("areas")));

		// ---- home page blocks ----
		s.on("shop/home/*/header", r -> o("code", 0, "data", st.obj("home").get("header")));
		s.on("shop/home/*/special", r -> {
			List<JsonNode> out = new ArrayList<JsonNode>();
			for (JsonNode sp : st.obj("home").withArray("special")) {
				ObjectNode v = (ObjectNode) sp.deepCopy();
				v.set("productList", a(briefProducts(st, Store.texts(sp.get("products")))));
				v.remove("products");
				out.add(v);
			}
			return o("code", 0, "data", out);
		});
		s.on("shop/home/*/topic", r -> {
			List<JsonNode> topics = new ArrayList<JsonNode>();
			for (ObjectNode p : st.all("providers", null)) {
				List<String> ids = new ArrayList<String>();
				for (ObjectNode x : st.all("serviceProducts", x -> s(p, "provider_id").equals(s(x, "provider_id"))))
					ids.add(s(x, "product_id"));
				List<JsonNode> cats = new ArrayList<JsonNode>();
				for (JsonNode c : p.withArray("categories"))
					cats.add(o("categoryId", c.asText(), "name", s(category(st, c.asText()), "name")));
				// linkType 3: the list of the topic's categories
				topics.add(o("title", s(p, "name"), "image", s(p, "avatar_image_url"), "link", s(p, "provider_id"),
						"linkType", 3, "categoryList", cats, "providerList", java.util.Arrays.asList(o("appCustomerId",
								s(p, "app_customer_id"), "avatarImageUrl", s(p, "avatar_image_url"))), "productList",
						briefProducts(st, ids)));
			}
			int cur = Math.max(1, r.i("cur_page", 1)), per = Math.max(1, r.i("per_page", 10));
			int from = Math.min(topics.size(), (cur - 1) * per), to = Math.min(topics.size(), cur * per);
			return o("code", 0, "data", topics.subList(from, to), "page", o("curPage", cur, "totalCount", topics.size()));
		});

		// ---- AMap place search (for the POI search stand-in) ----
		for (String kind : new String[] { "text", "around" })
			s.on("amap/v3/place/" + kind, r -> {
				String kw = r.p("keywords", ""), city = r.p("city", "");
				List<JsonNode> pois = new ArrayList<JsonNode>();
				// Matching is a plain substring test on name, address and type, and on cityname
				// plus adname for the city. An empty keyword therefore matches every place. The
				// around search takes this same path and ignores any location or radius, unlike
				// AMap, whose around search keeps results near the given location.
				for (JsonNode p : st.list("places"))
					if ((s(p, "name") + s(p, "address") + s(p, "type")).contains(kw)
							&& (city.isEmpty() || (s(p, "cityname") + s(p, "adname")).contains(city)))
						pois.add(p);
				int size = Math.max(1, r.i("offset", 20)), page = Math.max(1, r.i("page", 1));
				int from = Math.min(pois.size(), (page - 1) * size), to = Math.min(pois.size(), page * size);
				return o("status", "1", "info", "OK", "count", "" + pois.size(), "pois", pois.subList(from, to));
			});
	}

	static ObjectNode category(Store st, String id) {
		ObjectNode c = findCategory(st.list("serviceCategories"), id);
		if (c == null)
			throw new ApiServer.Status(404, "分类不存在");
		return c;
	}

	static ObjectNode findCategory(JsonNode list, String id) {
		for (JsonNode c : list) {
			if (id.equals(s(c, "category_id")))
				return (ObjectNode) c;
			ObjectNode sub = findCategory(c.path("categories"), id);
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** Whether the provider serves the category (or one below it). */
	static boolean hasCategory(Store st, ObjectNode p, String cat) {
		for (JsonNode c : p.withArray("categories"))
			if (c.asText().equals(cat) || findCategory(category(st, cat).withArray("categories"), c.asText()) != null)
				return true;
		return false;
	}

	static boolean hasProductCategory(ObjectNode p, String cat) {
		for (JsonNode c : p.withArray("product_categories"))
			if (cat.equals(s(c, "category_id")))
				return true;
		return false;
	}

	static boolean sameCategory(ObjectNode a, ObjectNode b) {
		for (JsonNode c : a.withArray("product_categories"))
			if (hasProductCategory(b, s(c, "category_id")))
				return true;
		return false;
	}

	static ObjectNode myProvider(Store st) {
		ObjectNode p = st.find("providers", "app_customer_id", s(st.me(), "userId"));
		if (p == null)
			throw new ApiServer.Status(403, "尚未开通服务");
		return p;
	}

	static ObjectNode service(Store st, String id) {
		return st.need("serviceProducts", "product_id", id);
	}

	public static ObjectNode myOrder(Store st, String id) {
		ObjectNode x = st.need("serviceOrders", "order_id", id);
		if (!s(st.me(), "userId").equals(s(x, "app_customer_id")))
			throw new ApiServer.Status(403, "不是您的订单");
		return x;
	}

	static ObjectNode inOrder(Store st, String id) {
		ObjectNode x = st.need("serviceOrders", "order_id", id);
		if (!s(myProvider(st), "provider_id").equals(s(x, "provider_id")))
			throw new ApiServer.Status(403, "不是您的订单");
		return x;
	}

	static ObjectNode myAddress(Store st, String id) {
		ObjectNode x = st.need("addresses", "address_id", id);
		if (!s(st.me(), "userId").equals(s(x, "userId")))
			throw new ApiServer.Status(403, "不是您的地址");
		return x;
	}

	/** A service order's step: allowed only from the given states. */
	static ObjectNode step(ObjectNode x, int[] from, int to) {
		for (int f : from)
			if (x.path("order_status_id").asInt() == f) {
				x.put("order_status_id", to);
				history(x);
				return Store.ok();
			}
		return o("code", 1, "message", "订单状态不允许此操作");
	}

	static void history(ObjectNode x) {
		x.withArray("histories").add(o("order_status_id", x.path("order_status_id").asInt(), "date_added",
				java.time.LocalDateTime.now().toString().replace('T', ' ').substring(0, 19)));
	}

	/** The shop API's paging: cur_page from 1, per_page, and the page block. */
	static ObjectNode page(List<JsonNode> list, ApiServer.Req r) {
		int cur = Math.max(1, r.i("cur_page", 1)), per = Math.max(1, r.i("per_page", 10));
		int from = Math.min(list.size(), (cur - 1) * per), to = Math.min(list.size(), cur * per);
		return o("code", 0, "message", "", "data", list.subList(from, to), "page", o("cur_page", cur, "total_count",
				list.size(), "total_page", (list.size() + per - 1) / per));
	}

	/** A provider (ProviderMeta); full adds its services. */
	static ObjectNode provider(Store st, ObjectNode p, boolean full) {
		ObjectNode v = p.deepCopy();
		List<JsonNode> cats = new ArrayList<JsonNode>();
		for (JsonNode c : p.withArray("categories"))
			cats.add(o("category_id", c.asText(), "name", s(category(st, c.asText()), "name")));
		v.set("categories", a(cats));
		ObjectNode d = p.with("detail").deepCopy();
		List<ObjectNode> reviews = st.all("serviceReviews", x -> s(p, "provider_id").equals(s(x, "provider_id")));
		for (int i = 1; i <= 3; i++) {
			final int k = i;
			d.put("score_" + i, (float) reviews.stream().mapToInt(x -> x.path("score_" + k).asInt()).average().orElse(5));
		}
		d.put("score", (d.path("score_1").floatValue() + d.path("score_2").floatValue() + d.path("score_3").floatValue()) / 3);
		v.set("detail", a(java.util.Arrays.asList(d)));
		v.put("served_me", st.all("serviceOrders", x -> s(p, "provider_id").equals(s(x, "provider_id"))
				&& s(st.me(), "userId").equals(s(x, "app_customer_id")) && x.path("order_status_id").asInt() >= 3
				&& x.path("order_status_id").asInt() <= 4).isEmpty() ? 0 : 1);
		if (full) {
			List<JsonNode> products = new ArrayList<JsonNode>();
			for (ObjectNode x : st.all("serviceProducts", x -> s(p, "provider_id").equals(s(x, "provider_id"))))
				products.add(product(st, x));
			v.set("products", a(products));
		}
		return v;
	}

	/** A service (ProductMeta) with its provider's name, sales and reviews counted. */
	static ObjectNode product(Store st, ObjectNode p) {
		ObjectNode v = p.deepCopy();
		v.remove("likes");
		v.remove("favors");
		ObjectNode provider = st.find("providers", "provider_id", s(p, "provider_id"));
		v.put("provider_name", s(provider, "name"));
		v.put("avatar_image_url", s(provider, "avatar_image_url"));
		v.put("can_edit", provider != null && s(st.me(), "userId").equals(s(provider, "app_customer_id")) ? "1" : "0");
		v.put("share_url", "http://www.appsite.example/service/" + s(p, "product_id"));
		v.put("total_review", st.all("serviceReviews", x -> s(p, "product_id").equals(s(x, "product_id"))).size());
		int sold = 0;
		for (ObjectNode x : st.all("serviceOrders", x -> x.path("order_status_id").asInt() >= 3
				&& x.path("order_status_id").asInt() <= 4))
			for (JsonNode line : x.withArray("products"))
				if (s(p, "product_id").equals(s(line, "product_id")))
					sold += line.path("quantity").asInt(1);
		v.put("total_sold", sold);
		for (JsonNode c : v.withArray("product_categories")) {
			ObjectNode cat = findCategory(st.list("serviceCategories"), s(c, "category_id"));
			if (cat != null)
				((ObjectNode) c).put("name", s(cat, "name"));
		}
		return v;
	}

	static ObjectNode productPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<ObjectNode> list = st.all("serviceProducts", p);
		if ("price".equals(r.p("sort_order")))
			list.sort(Comparator.comparingDouble(x -> ("1".equals(r.p("desc")) ? -1 : 1) * x.path("price").asDouble()));
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (ObjectNode x : list)
			out.add(product(st, x));
		return page(out, r);
	}

	static List<JsonNode> briefProducts(Store st, List<String> ids) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (String id : ids) {
			ObjectNode p = st.find("serviceProducts", "product_id", id);
			if (p != null)
				out.add(o("productId", id, "title", s(p, "title"), "image", s(p, "image"), "price",
						String.format("%.2f", p.path("price").asDouble())));
		}
		return out;
	}

	/** A service order (OrderDetailDataMeta) with its provider, buyer, address and lines. */
	static ObjectNode order(Store st, ObjectNode x) {
		ObjectNode v = x.deepCopy();
		v.remove("address");
		v.remove("accept_key");
		ObjectNode p = st.find("providers", "provider_id", s(x, "provider_id"));
		JsonNode d = p == null ? o() : p.with("detail");
		ObjectNode buyer = st.user(s(x, "app_customer_id"));
		v.put("provider_name", s(p, "name"));
		v.put("provider_telephone", s(d, "telephone"));
		v.put("provider_where", s(d, "location_where"));
		v.put("avatar_image_url", s(p, "avatar_image_url"));
		v.set("customer_info", o("app_customer_id", s(buyer, "userId"), "name", s(buyer, "name")));
		JsonNode addr = x.get("address");
		if (addr != null) {
			v.put("shipping_fullname", s(addr, "fullname"));
			v.put("shipping_telephone", s(addr, "shipping_telephone"));
			v.put("shipping_address", s(addr, "zone") + s(addr, "city") + s(addr, "region") + s(addr, "address"));
		}
		boolean mine = s(st.me(), "userId").equals(s(x, "app_customer_id"));
		if (!mine || x.path("order_status_id").asInt() != 2)
			v.remove("qr_code_info");
		List<JsonNode> lines = new ArrayList<JsonNode>();
		for (JsonNode line : x.withArray("products")) {
			ObjectNode prod = st.find("serviceProducts", "product_id", s(line, "product_id"));
			if (prod != null)
				lines.add(product(st, prod).put("quantity", line.path("quantity").asInt(1)));
		}
		v.set("products", a(lines));
		return v;
	}

	static ObjectNode orderPage(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		String status = r.p("filter_status");
		List<ObjectNode> list = st.all("serviceOrders", x -> p.test(x)
				&& (status == null || status.isEmpty() || status.equals(s(x, "order_status_id"))));
		list.sort(Comparator.comparing((ObjectNode x) -> s(x, "date_added")).reversed());
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (ObjectNode x : list)
			out.add(order(st, x));
		return page(out, r);
	}

	static ObjectNode reviews(Store st, ApiServer.Req r, Predicate<ObjectNode> p) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (ObjectNode v : st.all("serviceReviews", p)) {
			ObjectNode u = st.user(s(v, "app_customer_Id"));
			boolean anon = v.path("anonymous").asBoolean();
			out.add(0, o("app_customer_Id", s(v, "app_customer_Id"), "author", anon ? "匿名用户" : s(u, "name"),
					"avatar_image_url", anon ? null : s(u, "avatar"), "text", s(v, "text"), "date_added",
					s(v, "date_added"), "images", v.withArray("images")));
		}
		return page(out, r);
	}
}
