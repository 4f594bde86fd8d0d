package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerInfoQrcodeActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPayActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPlaceConfirmActivity;
import com.dormevio.zhiyue.android.view.activity.order.ProductMessageListActivity;
import com.dormevio.zhiyue.android.view.activity.order.ProductRecommendActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopMapLocationActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberListActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountCardBindActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.Store;

import java.util.ArrayList;
import java.util.List;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Shops and orders, driven from the app's start as a user does it: the shop street and a shop's
 * products, placing an order, paying (the billing stand-in leaves every order unpaid), orders, members, the
 * shop's account and coupons. A tall screen keeps the lists of the drafted layouts in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShopJobsTest {

	AppHost host;
	Ui ui;

	@After
	public void tearDown() throws Exception {
		if (host != null)
			host.stop();
	}

	/** Starts the app on a phone that knows where it is (the street waits for a location). */
	void launch() throws Exception {
		host = AppHost.launch();
		ui = new Ui(host);
		ShadowLocationManager lm = Shadows.shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.28);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static List<AdapterView<?>> lists(View v, List<AdapterView<?>> out) {
		if (v.isShown() && v instanceof AdapterView)
			out.add((AdapterView<?>) v);
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lists(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** Scrolls the lists on screen until a row with this text shows, then taps it. */
	void tapRow(String text) throws Exception {
		for (AdapterView<?> list : lists(host.top().getWindow().getDecorView(), new ArrayList<AdapterView<?>>()))
			for (int i = 0; i < list.getCount() && ui.text(text) == null; i++) {
				list.setSelection(i);
				host.settle(2000);
			}
		ui.tap(text);
	}

	/** Taps the view with this id in the row (or group) that shows the text. */
	void tapIn(String text, int id) throws Exception {
		View v = ui.text(text);
		assertTrue("no " + text + " in " + host.texts(), v != null);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		host.tap(v.findViewById(id));
	}

	/** Taps the main screen's bottom bar item with this label. */
	void tapFooter(String label) throws Exception {
		ViewGroup bar = ui.id(R.id.nav_fix_footer);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (find(bar.getChildAt(i), label) != null) {
				host.tap(bar.getChildAt(i));
				return;
			}
		throw new AssertionError("no " + label + " in the bottom bar");
	}

	/** The log-in screen the app opened (after its "log in first?" question, if any): signs in. */
	void logIn(String phone) throws Exception {
		if (host.top().getClass() != VipLoginActivity.class)
			ui.tap("登录");
		assertEquals(VipLoginActivity.class, host.top().getClass());
		ui.type(R.id.username, phone);
		ui.type(R.id.password, "123456");
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** Signs in on the 我的 tab of the main screen. */
	void logInOnMe(String phone) throws Exception {
		tapFooter("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, "123456");
		ui.tap(R.id.btn_login_in_fragment);
	}

	/** The shop owner (李晓红, shop 3001) opens her shop's page: 更多 → 我的店铺 → the shop. */
	void openMyShop() throws Exception {
		logInOnMe("13800000002");
		tapFooter("更多");
		ui.tap("我的店铺");
		tapIn("小红烘焙", R.id.lay_shop_info);
		assertEquals(OrderListPreviewActivity.class, host.top().getClass());
	}

	/** From the street, a product's buy window (a pop-up): count, then buy; the guest signs in (张小明). */
	void buy(String product, int count) throws Exception {
		ui.tap("好店街");
		tapRow(product);
		ui.tap("购买");
		for (int i = 1; i < count; i++)
			ui.tap("＋");
		host.tap(Shadows.shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_buy));
		logIn("13800000001");
		assertEquals(OrderProductPlaceConfirmActivity.class, host.top().getClass());
	}

	ObjectNode newestOrder() {
		List<ObjectNode> orders = host.server.store.all("orders", null);
		return orders.get(orders.size() - 1);
	}

	String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	void assertShows(String... texts) {
		List<String> shown = host.texts();
		for (String t : texts)
			assertTrue(t + " not in " + shown, shown.contains(t));
	}

	/**
	 * The street lists the open shops' products; the owner of one writes a recommendation for a product
	 * from her shop's product list, and the product carries it.
	 */
	@Test
	public void streetListsProductsAndOwnerRecommendsOne() throws Exception {
		launch();
		ui.tap("好店街");
		assertShows("蛋挞六只装（拼团）", "赣南脐橙 5斤", "39.90");
		host.back();

		openMyShop();
		ui.tap(R.id.lay_product_manage);
		tapIn("芒果慕斯蛋糕（6寸）", R.id.product_item_info);
		tapIn("芒果慕斯蛋糕（6寸）", R.id.text_product_recommend);
		assertEquals(ProductRecommendActivity.class, host.top().getClass());
		ui.type(R.id.edit_product_recommend, "芒果新鲜现做，生日首选");
		ui.tap("发布");
		assertEquals("商品推荐成功", toast());
		assertEquals("芒果新鲜现做，生日首选", host.server.store.find("products", "id", "4002").path("recommend").asText());
	}

	/**
	 * A shop a customer likes on its page stands among his collected shops; its map shows where it is; his
	 * comment on the shop is listed.
	 */
	@Test
	public void likedShopIsCollectedAndItsMapOpens() throws Exception {
		launch();
		logInOnMe("13800000001");
		tapFooter("首页");
		ui.tap("商家");
		ui.tap("小红烘焙");
		assertEquals(OrderPlacePreviewActivity.class, host.top().getClass());
		ui.tap(R.id.btn_loc);
		assertEquals(ShopMapLocationActivity.class, host.top().getClass());
		assertShows("李晓红");
		host.back();
		ui.tap(R.id.lay_like);
		assertTrue(host.server.store.find("shops", "itemId", "3001").path("likes").toString().contains("10001"));
		// he comments on the shop from its comments
		ui.tap(R.id.lay_order_comments);
		ui.type(R.id.text, "面包很新鲜");
		ui.tap(R.id.post_comment);
		assertEquals("3001", host.server.store.find("comments", "text", "面包很新鲜").path("articleId").asText());
		assertShows("面包很新鲜");
		host.back();
		host.back();

		tapFooter("我的");
		ui.tap("我的收藏");
		ui.tap("收藏的店铺");
		assertEquals(ShopLikedListActivity.class, host.top().getClass());
		assertShows("小红烘焙", "每日现烤面包和蛋糕");
	}

	/** A product from the street, two of them, delivered home and paid at the shop: the shop gets it. */
	@Test
	public void placeOrderFromTheStreetReachesTheShop() throws Exception {
		launch();
		int before = host.server.store.list("orders").size();
		buy("赣南脐橙 5斤", 2);
		assertShows("x2", "79.80");
		ui.type(R.id.edit_name, "张小明");
		ui.type(R.id.edit_address, "文三路100号");
		ui.tap(R.id.btn_buy);

		assertEquals(before + 1, host.server.store.list("orders").size());
		ObjectNode order = newestOrder();
		assertEquals("3002", order.path("itemId").asText());
		assertEquals("10001", order.path("userId").asText());
		assertEquals("4004", order.path("products").get(0).path("id").asText());
		assertEquals(2, order.path("products").get(0).path("num").asInt());
		assertEquals("79.80", order.path("amount").asText());
		assertEquals(0, order.path("payType").asInt());
		assertEquals("文三路100号", order.path("data").path("addr").asText());
		assertEquals(48, host.server.store.find("products", "id", "4004").path("stock").asInt());
		assertEquals(OrderPlacedDetailActivity.class, host.top().getClass());
		assertShows(order.path("orderId").asText(), "待确认");
	}

	/** The confirm screen wants the buyer's name before it sends the order. */
	@Test
	public void orderWithoutTheBuyersNameIsNotSent() throws Exception {
		launch();
		int before = host.server.store.list("orders").size();
		buy("赣南脐橙 5斤", 1);
		ui.type(R.id.edit_name, "");
		ui.tap(R.id.btn_buy);

		assertEquals(AppHost.app().getString(R.string.pay_order_custormer_name_notice), toast());
		assertEquals(OrderProductPlaceConfirmActivity.class, host.top().getClass());
		assertEquals(before, host.server.store.list("orders").size());
	}

	/** An order paid online goes to the pay page; the billing stand-in leaves it unpaid and the app says so. */
	@Test
	public void payingOnlineLeavesTheOrderUnpaid() throws Exception {
		launch();
		buy("原味吐司", 1);
		ui.type(R.id.edit_name, "张小明");
		ui.tap(R.id.lay_pay_online);
		ui.tap(R.id.btn_buy);

		assertEquals(OrderPayActivity.class, host.top().getClass());
		ObjectNode order = newestOrder();
		assertEquals(1, order.path("payType").asInt());
		assertShows("¥12.00", "支付宝");
		ui.tap("确认支付");
		assertEquals(InternalBrowser.class, host.top().getClass());
		host.back();
		assertEquals(OrderPayActivity.class, host.top().getClass());
		assertShows("支付失败", "支付未完成，请重试:订单未支付");
		ui.tap("取消");

		assertEquals(OrderPlacedDetailActivity.class, host.top().getClass());
		assertShows("待付款", "未支付");
		assertEquals(2, host.server.store.find("orders", "orderId", order.path("orderId").asText()).path("status").asInt());
	}

	/** A new order of 芒果慕斯蛋糕 from 张小明 to the shop 3001, waiting for the owner. */
	static ObjectNode receivedOrder() throws Exception {
		return (ObjectNode) Store.JSON.readTree("{\"orderId\":\"9002\",\"itemId\":\"3001\",\"userId\":\"10001\","
				+ "\"type\":0,\"status\":0,\"payType\":0,\"createTime\":" + (Store.now() - 3600) + ",\"amount\":\"128.00\","
				+ "\"discount\":\"0.00\",\"num\":\"1002\",\"products\":[{\"id\":\"4002\",\"name\":\"芒果慕斯蛋糕（6寸）\",\"num\":1,"
				+ "\"price\":\"128.00\"}],\"data\":{\"name\":\"张小明\",\"tel\":\"13800000001\"}}");
	}

	/** The shop owner finds a new order under 收到的订单 → 待处理, opens it and confirms it. */
	@Test
	public void ownerConfirmsAReceivedOrder() throws Exception {
		launch();
		host.server.store.list("orders").add(receivedOrder());
		logInOnMe("13800000002");
		tapFooter("更多");
		ui.tap("收到的订单");
		assertEquals(OrderPlacedListActivity.class, host.top().getClass());
		tapRow("芒果慕斯蛋糕（6寸）");
		assertEquals(OrderPlacedDetailActivity.class, host.top().getClass());
		assertShows("9002", "待确认", "张小明");
		ui.tap("确认订单");

		assertEquals(1, host.server.store.find("orders", "orderId", "9002").path("status").asInt());
		assertShows("已确认");
	}

	/** A received order that carries no discount still shows the shop its total. */
	@Test
	public void receivedOrderWithoutADiscountShowsItsTotal() throws Exception {
		launch();
		host.server.store.list("orders").add(receivedOrder().without("discount"));
		logInOnMe("13800000002");
		tapFooter("更多");
		ui.tap("收到的订单");
		tapRow("芒果慕斯蛋糕（6寸）");
		assertEquals(OrderPlacedDetailActivity.class, host.top().getClass());
		assertEquals("128.00元", String.valueOf(((TextView) ui.id(R.id.order_all_price)).getText()));
	}

	/** The buyer's own orders (我的订单 of the personal centre) show his order and open its details. */
	@Test
	public void buyerFindsHisOrders() throws Exception {
		launch();
		logInOnMe("13800000001");
		ui.tap("我的订单");
		assertEquals(OrderPlacedListActivity.class, host.top().getClass());
		assertShows("我的订单", "小红烘焙", "已完成", "原味吐司", "24.00元");
		ui.tap("原味吐司");
		assertEquals(OrderPlacedDetailActivity.class, host.top().getClass());
		assertShows("9001", "已完成", "到店付款");
	}

	/** The shop owner sees her members and sends them a notice, which reaches each member. */
	@Test
	public void ownerListsMembersAndNotifiesThem() throws Exception {
		launch();
		openMyShop();
		ui.tap(R.id.lay_member_manage);
		ui.tap(R.id.lay_member);
		assertEquals(MemberListActivity.class, host.top().getClass());
		assertShows("共1位会员", "张小明");
		ui.tap("群发通知");
		ui.type(R.id.text_notice, "本周六会员日，全场八折");
		ui.tap(R.id.btn_post);

		assertEquals("通知已发送", toast());
		assertEquals(MemberListActivity.class, host.top().getClass());
		boolean delivered = false;
		for (JsonNode m : host.server.store.list("messages"))
			delivered |= "本周六会员日，全场八折".equals(m.path("text").asText()) && "10001".equals(m.path("to").asText());
		assertTrue(host.server.store.list("messages").toString(), delivered);
	}

	/** The shop owner binds a bank card to the shop's account with the code the SMS brought. */
	@Test
	public void ownerBindsABankCardWithTheSmsCode() throws Exception {
		launch();
		openMyShop();
		ui.tap(R.id.lay_account_manage);
		ui.tap(R.id.lay_bind_card);
		assertEquals(ShopAccountCardBindActivity.class, host.top().getClass());
		((Spinner) ui.id(R.id.spinner_card_bank_info)).setSelection(1);
		host.settle(5000);
		ui.type(R.id.edit_card_name_info, "李晓红");
		ui.type(R.id.edit_card_num_info, "6222020200112233445");
		ui.tap(R.id.btn_send_verify_code);
		ui.type(R.id.edit_verify_code, host.server.lastSmsCode("13800000002"));
		ui.tap(R.id.btn_save);

		assertEquals("绑定成功", toast());
		JsonNode account = host.server.store.find("shops", "itemId", "3001").path("account");
		assertEquals("6222020200112233445", account.path("account").asText());
		assertEquals("李晓红", account.path("name").asText());
		assertShows("**** **** **** 3445");
	}

	/** A code other than the one the SMS brought binds no card. */
	@Test
	public void bankCardWithAWrongCodeIsNotBound() throws Exception {
		launch();
		openMyShop();
		ui.tap(R.id.lay_account_manage);
		ui.tap(R.id.lay_bind_card);
		((Spinner) ui.id(R.id.spinner_card_bank_info)).setSelection(1);
		host.settle(5000);
		ui.type(R.id.edit_card_name_info, "李晓红");
		ui.type(R.id.edit_card_num_info, "6222020200112233445");
		ui.tap(R.id.btn_send_verify_code);
		String code = host.server.lastSmsCode("13800000002");
		ui.type(R.id.edit_verify_code, code.equals("123456") ? "654321" : "123456");
		ui.tap(R.id.btn_save);

		assertEquals(AppHost.app().getString(R.string.error_check_verify_code), toast());
		assertTrue(host.server.store.find("shops", "itemId", "3001").path("account").path("account").isMissingNode());
	}

	/**
	 * A coupon from the 优惠 column, taken after signing in, shows its number to be checked at the shop and
	 * stands among my unused coupons.
	 */
	@Test
	public void takenCouponShowsItsCode() throws Exception {
		launch();
		ui.tap("优惠");
		ui.tap("满50减10");
		// a coupon without sale times is on sale, not sold out or ended
		assertTrue(host.texts().toString(), !host.texts().contains("已抢光") && !host.texts().contains("抢购已结束"));
		ui.tap(R.id.btn_take_coupon);
		logIn("13800000001");

		assertEquals(CouponCustomerInfoQrcodeActivity.class, host.top().getClass());
		List<ObjectNode> taken = host.server.store.all("couponInsts", i -> "10001".equals(i.path("userId").asText()));
		assertEquals(1, taken.size());
		assertEquals("9701", taken.get(0).path("couponId").asText());
		assertShows(taken.get(0).path("num").asText(), "满50减10", "小红烘焙");

		host.back();
		host.back();
		tapFooter("更多");
		ui.tap("优惠券管理");
		assertEquals(MyCouponActivity.class, host.top().getClass());
		assertShows("我的优惠券", "未使用", "满50减10");
	}

	/** A product's messages show the shop's reply to a customer, here one that ends with the customer's name. */
	@Test
	public void productMessagesShowAReplyEndingWithTheName() throws Exception {
		launch();
		host.server.store.list("comments").add(Store.JSON.readTree("{\"id\":\"6901\",\"articleId\":\"4004\",\"userId\":\"10001\","
				+ "\"text\":\"明天能送到吗？\",\"floor\":1,\"createTime\":" + (Store.now() - 600) + "}"));
		host.server.store.list("comments").add(Store.JSON.readTree("{\"id\":\"6902\",\"articleId\":\"4004\",\"userId\":\"10002\","
				+ "\"text\":\"能送到，谢谢张小明\",\"parent\":\"6901\",\"floor\":2,\"createTime\":" + (Store.now() - 300) + "}"));
		ui.tap("好店街");
		tapRow("赣南脐橙 5斤");
		ui.tap(R.id.title_message);
		ui.tap(R.id.text_jump_comment);

		assertEquals(ProductMessageListActivity.class, host.top().getClass());
		assertShows("明天能送到吗？", "能送到，谢谢张小明");
	}

	/** An order below the shop's delivery minimum is not offered home delivery and is not sent as one. */
	@Test
	public void orderBelowTheDeliveryMinimumIsNotSentForHomeDelivery() throws Exception {
		launch();
		((ObjectNode) host.server.store.find("shops", "itemId", "3001").path("delivery")).put("self", "0");
		int before = host.server.store.list("orders").size();
		buy("原味吐司", 1);
		assertTrue(host.texts().toString(), !ui.id(R.id.lay_dispatch_to_home).isShown());
		ui.type(R.id.edit_name, "张小明");
		ui.type(R.id.edit_address, "文三路100号");
		ui.tap(R.id.btn_buy);

		assertEquals(before + 1, host.server.store.list("orders").size());
		assertTrue(newestOrder().toString(), newestOrder().path("data").path("toHome").isMissingNode());
	}

	/** A group buy within its time, opened from the street, is on sale: its button buys. */
	@Test
	public void groupBuyWithinItsTimeIsOnSale() throws Exception {
		launch();
		ui.tap("好店街");
		tapRow("蛋挞六只装（拼团）");

		assertShows("立即团购");
		assertTrue(ui.id(R.id.lay_group_doing).isShown());
	}
}
