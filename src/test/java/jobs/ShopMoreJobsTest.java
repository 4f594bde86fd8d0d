package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifiedResultActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifyPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderGroupProductOrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.ProductCommentCustomerActivity;
import com.dormevio.zhiyue.android.view.activity.order.ProductCommentShopActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPlaceConfirmActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopProductApplyClipActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopProductListActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberManagePortalActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountSettingActivity;
import com.dormevio.zhiyue.android.view.activity.pay.WebPayActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import apiserver.Store;

import java.io.FileOutputStream;
import java.io.OutputStream;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The shop screens jobs.ShopJobsTest does not reach (its helpers drive these too): a shop page's own
 * cart, a product's street columns, the create-product window, paying from a web page, the owner's coupons, her
 * group-buy orders, product reviews, a shop's members (joining, their benefits) and the shop account (withdrawal,
 * payment ways).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ShopMoreJobsTest {

	final ShopJobsTest s = new ShopJobsTest();

	@After
	public void tearDown() throws Exception {
		s.tearDown();
	}

	/** Taps ＋ in the count picker of the product row that shows this text. */
	void more(String product) throws Exception {
		View v = s.ui.text(product);
		while (v.findViewById(R.id.count_manager) == null)
			v = (View) v.getParent();
		s.host.tap(((ViewGroup) v.findViewById(R.id.count_manager)).getChildAt(2));
	}

	/**
	 * From a shop's page, 购买 wants a product ticked first; the ticked ones, with the counts picked, go to
	 * the order confirmation and into the order.
	 */
	@Test
	public void shopPageOrdersTheTickedProducts() throws Exception {
		s.launch();
		s.logInOnMe("13800000001");
		s.tapFooter("首页");
		s.ui.tap("商家");
		s.ui.tap("小红烘焙");
		assertEquals(OrderPlacePreviewActivity.class, s.host.top().getClass());
		s.ui.tap("购买");
		assertEquals(AppHost.app().getString(R.string.order_none_product_selected_fail), s.toast());
		assertEquals(OrderPlacePreviewActivity.class, s.host.top().getClass());

		s.ui.tap("原味吐司");
		more("原味吐司");
		s.ui.tap("购买");
		assertEquals(OrderProductPlaceConfirmActivity.class, s.host.top().getClass());
		s.assertShows("原味吐司", "x2", "24.00");
		s.ui.type(R.id.edit_name, "张小明");
		s.ui.tap(R.id.btn_buy);
		ObjectNode order = s.newestOrder();
		assertEquals(1, order.path("products").size());
		assertEquals("4001", order.path("products").get(0).path("id").asText());
		assertEquals(2, order.path("products").get(0).path("num").asInt());
	}

	/** A group product ticked beside another is ordered when its own count is within its limit. */
	@Test
	public void groupProductWithinItsLimitIsOrderedBesideAnother() throws Exception {
		s.launch();
		s.logInOnMe("13800000001");
		s.tapFooter("首页");
		s.ui.tap("商家");
		s.ui.tap("小红烘焙");
		s.ui.tap("原味吐司");
		more("原味吐司");
		s.ui.tap("蛋挞六只装（拼团）");
		s.ui.tap("购买");
		s.ui.type(R.id.edit_name, "张小明");
		s.ui.tap(R.id.btn_buy);
		assertEquals(2, s.newestOrder().path("products").size());
	}

	/** The owner applies a product to a street column; it is in the column and the screen then waits. */
	@Test
	public void ownerAppliesAProductToAStreetColumn() throws Exception {
		s.launch();
		s.openMyShop();
		s.ui.tap(R.id.lay_product_manage);
		s.tapIn("芒果慕斯蛋糕（6寸）", R.id.product_item_info);
		s.tapIn("芒果慕斯蛋糕（6寸）", R.id.text_product_clip);
		assertEquals(ShopProductApplyClipActivity.class, s.host.top().getClass());
		s.ui.tap("好店街");
		s.ui.tap("确定");
		assertEquals(AppHost.app().getString(R.string.product_apply_clip_confirm_notice), s.toast());
		String street = s.host.server.store.find("clips", "name", "好店街").path("itemId").asText();
		assertTrue(s.host.server.store.find("products", "id", "4002").path("clipIds").toString().contains(street));

		// applied a moment ago: no new application before seven days have passed
		s.host.back();
		s.tapIn("芒果慕斯蛋糕（6寸）", R.id.text_product_clip);
		assertTrue(((CheckBox) s.ui.text("好店街").getRootView().findViewWithTag(street)).isChecked());
		assertTrue(!s.ui.id(R.id.btn_confirm).isEnabled());
	}

	/**
	 * The shop owner scans a customer's coupon (扫一扫 in the settings) and checks it: it is used; scanned
	 * again it is refused. Her coupon's customers show it used; a coupon she creates is on her list.
	 */
	@Test
	public void ownerChecksACouponOnceAndCreatesOne() throws Exception {
		s.launch();
		s.host.server.store.list("couponInsts").add(Store.o("num", "10009001", "couponId", "9701", "userId", "10001",
				"status", 0, "time", Store.now()));
		s.logInOnMe("13800000002");
		s.tapFooter("我的");
		s.ui.tap(R.id.header_setting);
		s.ui.tap("扫一扫");
		ServiceJobsTest camera = new ServiceJobsTest();
		camera.host = s.host;
		camera.showCode("coupon://http://www.appsite.example/qr/coupon/10009001");
		assertEquals(CouponManageDetailVerifyPreviewActivity.class, s.host.top().getClass());
		s.assertShows("满50减10", "券号：10009001", "领取人：张小明");
		s.ui.tap("确认使用");
		s.assertShows("验证成功，优惠券已使用");
		assertEquals(1, s.host.server.store.find("couponInsts", "num", "10009001").path("status").asInt());

		s.ui.tap("继续扫描");
		camera.showCode("coupon://http://www.appsite.example/qr/coupon/10009001");
		s.ui.tap("确认使用");
		assertEquals(CouponManageDetailVerifiedResultActivity.class, s.host.top().getClass());
		s.assertShows("优惠券无效", "该券已使用");
		s.ui.tap("完成");

		s.host.back();
		s.tapFooter("更多");
		s.ui.tap("我的店铺");
		s.tapIn("小红烘焙", R.id.lay_shop_info);
		s.ui.tap(R.id.lay_coupon_manage);
		s.ui.tap("满50减10");
		s.ui.tap(R.id.coupon_edit_customers);
		s.assertShows("张小明", "券号：10009001", "已使用");
		s.host.back();
		s.host.back();
		s.ui.tap(R.id.lay_create_coupon);
		s.ui.type(R.id.coupon_edit_title, "新客立减5元");
		s.ui.type(R.id.coupon_edit_total, "10");
		s.ui.tap(R.id.btn_ok);
		ObjectNode c = s.host.server.store.find("coupons", "title", "新客立减5元");
		assertEquals("3001", c.path("itemId").asText());
		assertEquals(10, c.path("total").asInt());
		s.assertShows("新客立减5元", "剩10/10张");
	}

	/** The owner's create-product window opens the product form; the product saved, with its photo, is listed. */
	@Test
	public void ownerCreatesAProductFromTheWindow() throws Exception {
		s.launch();
		s.openMyShop();
		s.ui.tap(R.id.lay_product_manage);
		s.ui.tap(R.id.lay_btn_add);
		PopupWindow w = Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		s.host.tap(w.getContentView().findViewById(R.id.create_product_shop));
		assertEquals(OrderProductDetailEditActivity.class, s.host.top().getClass());
		s.ui.tap(R.id.product_add_image);
		s.ui.tap("拍照");
		// the camera app (outside) writes its picture where it was asked to and hands back
		Intent camera = s.host.external.get(s.host.external.size() - 1);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Shadows.shadowOf(s.host.top()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		s.host.settle(30000);
		s.ui.type(R.id.product_name, "抹茶蛋糕卷");
		s.ui.type(R.id.product_price, "36");
		s.ui.type(R.id.product_stock, "20");
		s.ui.tap("保存");
		ObjectNode p = s.host.server.store.find("products", "name", "抹茶蛋糕卷");
		assertEquals("3001", p.path("itemId").asText());
		assertEquals("36.00", p.path("price").asText());
		assertEquals(20, p.path("stock").asInt());
		assertEquals(1, p.path("imageIds").size());
		assertEquals(ShopProductListActivity.class, s.host.top().getClass());
		s.assertShows("抹茶蛋糕卷", "原价36.00元", "库存20件");
	}

	/**
	 * The shop owner's received orders show a group product's orders as one row; it opens the group's
	 * orders, summed, not yet a group, and 确认 confirms every one of them.
	 */
	@Test
	public void ownerConfirmsAGroupBuyAtOnce() throws Exception {
		s.launch();
		groupOrder("9011", "10001", "张小明", 2);
		groupOrder("9012", "10003", "王师傅", 1);
		s.logInOnMe("13800000002");
		s.tapFooter("更多");
		s.ui.tap("收到的订单");
		s.assertShows("蛋挞六只装（拼团）", "x3", "72.00元");
		s.ui.tap("蛋挞六只装（拼团）");
		assertEquals(OrderGroupProductOrderListActivity.class, s.host.top().getClass());
		s.assertShows("张小明", "48.00元", "王师傅", "24.00元", "未成团", "x3", "72.00元");
		s.ui.tap(R.id.btn_confirm);

		assertEquals(AppHost.app().getString(R.string.order_success_apply), s.toast());
		assertEquals(OrderPlacedListActivity.class, s.host.top().getClass());
		assertTrue("still waiting: " + s.host.texts(), s.ui.text("蛋挞六只装（拼团）") == null);
		assertEquals(1, s.host.server.store.find("orders", "orderId", "9011").path("status").asInt());
		assertEquals(1, s.host.server.store.find("orders", "orderId", "9012").path("status").asInt());
	}

	/** A customer's order of the group product 4003, waiting for the shop. */
	void groupOrder(String id, String userId, String name, int num) {
		s.host.server.store.list("orders").add(Store.o("orderId", id, "itemId", "3001", "userId", userId, "type", 2, "status", 0,
				"payType", 0, "createTime", Store.now(), "amount", (24 * num) + ".00", "discount", "0.00", "num", "1" + id,
				"products", java.util.Arrays.asList(Store.o("id", "4003", "name", "蛋挞六只装（拼团）", "num", num, "price", "24.00")),
				"data", Store.o("name", name)));
	}

	/**
	 * The buyer reviews his finished order from its details (stars and words); the order is then reviewed
	 * and its button shows his review.
	 */
	@Test
	public void buyerReviewsAFinishedOrder() throws Exception {
		s.launch();
		s.host.server.store.list("orders").add(Store.o("orderId", "9004", "itemId", "3001", "userId", "10001", "type", 0,
				"status", 14, "payType", 0, "createTime", Store.now() - 7200, "amount", "128.00", "discount", "0.00", "num",
				"1004", "products", java.util.Arrays.asList(Store.o("id", "4002", "name", "芒果慕斯蛋糕（6寸）", "num", 1, "price",
						"128.00")), "data", Store.o("name", "张小明")));
		s.logInOnMe("13800000001");
		s.ui.tap("我的订单");
		s.ui.tap("芒果慕斯蛋糕（6寸）");
		s.ui.tap("去评价");
		assertEquals(ProductCommentCustomerActivity.class, s.host.top().getClass());
		((RatingBar) s.ui.id(R.id.review_rating)).setRating(4);
		s.ui.type(R.id.review_text, "很好吃，奶油不腻");
		s.ui.tap("发表");

		ObjectNode review = s.host.server.store.find("reviews", "orderId", "9004");
		assertEquals("4002", review.path("productId").asText());
		assertEquals(4, review.path("rating").asInt());
		assertEquals("很好吃，奶油不腻", review.path("review").asText());
		assertEquals(OrderPlacedDetailActivity.class, s.host.top().getClass());
		s.ui.tap("查看评价");
		s.assertShows("我的评价", "已评价", "很好吃，奶油不腻");
	}

	/** The shop owner opens a finished order under 收到的订单 → 已完成 and reads its product's review. */
	@Test
	public void ownerReadsAnOrdersReview() throws Exception {
		s.launch();
		s.logInOnMe("13800000002");
		s.tapFooter("更多");
		s.ui.tap("收到的订单");
		s.assertShows("待处理", "已确认", "已完成", "已关闭", "退款");
		s.ui.tap("已完成");
		s.ui.tap("原味吐司");
		s.ui.tap("查看评价");
		assertEquals(ProductCommentShopActivity.class, s.host.top().getClass());
		s.assertShows("原味吐司", "已评价", "松软，第二天也好吃。");
	}

	/**
	 * A guest on a shop's page joins its members: asked to sign in first, he signs in and confirms; he is a
	 * member and the shop's page says so.
	 */
	@Test
	public void customerSignsInAndJoinsAShopsMembers() throws Exception {
		s.launch();
		s.ui.tap("商家");
		s.ui.tap("小红烘焙");
		s.ui.tap("加入会员享受优惠");
		s.ui.tap("加入会员");
		s.logIn("13800000003");
		s.ui.tap("加入");

		assertTrue(s.host.server.store.find("shops", "itemId", "3001").path("members").toString().contains("10003"));
		s.assertShows("您已是会员", "退出会员");
		s.host.back();
		assertEquals(OrderPlacePreviewActivity.class, s.host.top().getClass());
		s.assertShows("您已是会员");
	}

	/**
	 * The shop owner rewrites what her members get (会员管理 → 编辑); an empty text is refused, the new one is
	 * the shop's and the form shows it when opened again.
	 */
	@Test
	public void ownerEditsHerMembersBenefits() throws Exception {
		s.launch();
		s.openMyShop();
		s.ui.tap(R.id.lay_member_manage);
		s.ui.tap(R.id.lay_function);
		s.ui.type(R.id.text_intro, "");
		s.ui.tap(R.id.text_action_name);
		assertEquals(AppHost.app().getString(R.string.msg_say_something_member), s.toast());

		s.ui.type(R.id.text_intro, "会员生日送蛋糕，每周三九折");
		s.ui.tap(R.id.text_action_name);
		assertEquals("会员生日送蛋糕，每周三九折", s.host.server.store.find("shops", "itemId", "3001").path("memberIntro").asText());
		assertEquals(MemberManagePortalActivity.class, s.host.top().getClass());
		s.ui.tap(R.id.lay_function);
		s.assertShows("会员生日送蛋糕，每周三九折");
	}

	/**
	 * The shop owner asks for her shop's balance to be paid to her bound card: a wrong password is refused,
	 * her own sends it; the account then shows it being paid and the record lists it.
	 */
	@Test
	public void ownerWithdrawsTheShopsBalance() throws Exception {
		s.launch();
		ObjectNode shop = s.host.server.store.find("shops", "itemId", "3001");
		shop.put("balance", 358.5);
		shop.set("account", Store.o("account", "6222020200112233445", "name", "李晓红", "bankName", "工商银行"));
		s.openMyShop();
		s.ui.tap(R.id.lay_account_manage);
		s.assertShows("358.5元", "**** **** **** 3445");
		s.ui.tap("申请结算");
		s.ui.type(R.id.password, "000000");
		s.ui.tap(R.id.btn_check);
		s.assertShows("密码错误，请重新输入");
		assertEquals(0, s.host.server.store.list("withdraws").size());

		s.ui.type(R.id.password, "123456");
		s.ui.tap(R.id.btn_check);
		s.assertShows("提现申请已提交358.5预计1-3个工作日到账");
		s.ui.tap("确定");
		assertEquals(ShopAccountSettingActivity.class, s.host.top().getClass());
		s.assertShows("0.0元", "358.5元", "提现处理中");
		assertEquals("358.50", s.host.server.store.list("withdraws").get(0).path("amount").asText());
		s.ui.tap("结算记录");
		s.assertShows("提现 358.50元", "处理中");
	}

	/** The shop owner stops taking cash (收款方式); the shop takes online payment only, as the form shows again. */
	@Test
	public void ownerStopsTakingCash() throws Exception {
		s.launch();
		s.openMyShop();
		s.ui.tap(R.id.lay_account_manage);
		s.ui.tap("收款方式");
		s.ui.tap(R.id.lay_pay_cash);
		assertEquals(AppHost.app().getString(R.string.pay_mode_set_success), s.toast());
		ObjectNode shop = s.host.server.store.find("shops", "itemId", "3001");
		assertTrue(!shop.path("cashPay").asBoolean() && shop.path("onlinePay").asBoolean());

		s.host.back();
		s.ui.tap("收款方式");
		assertTrue(!((CheckBox) s.ui.id(R.id.check_select_1)).isChecked());
		assertTrue(((CheckBox) s.ui.id(R.id.check_select_2)).isChecked());
	}

	/** A web page's pay call opens the pay screen for its order; the billing stand-in leaves it unpaid. */
	@Test
	public void webPageOrderPaysUnpaid() throws Exception {
		s.host = StartAndFeedJobsTest.launch(st -> st.list("clips").add(Store.o("itemId", "1012", "name", "团购页", "type", 1,
				"hpos", 0, "showOrder", 9, "url", "http://www.appsite.example/h5/tuan", "desc", "团购")));
		s.ui = new Ui(s.host);
		s.logInOnMe("13800000001");
		s.host.server.store.list("orders").add(Store.JSON.readTree("{\"orderId\":\"9003\",\"itemId\":\"3001\",\"userId\":\"10001\","
				+ "\"type\":0,\"status\":2,\"payType\":1,\"createTime\":" + Store.now() + ",\"amount\":\"36.00\","
				+ "\"discount\":\"0.00\",\"num\":\"1003\",\"products\":[{\"id\":\"4001\",\"name\":\"原味吐司\",\"num\":3,"
				+ "\"price\":\"12.00\"}],\"data\":{\"name\":\"张小明\",\"tel\":\"13800000001\"}}"));
		s.tapFooter("首页");
		s.ui.tap("团购页");
		WebView page = (WebView) s.host.top().findViewById(R.id.inter_web);
		Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.appsite.example/jsapi/pay/9003/0");
		s.host.settle(30000);
		assertEquals(WebPayActivity.class, s.host.top().getClass());
		s.assertShows("¥36.00", "支付宝");
		s.ui.tap(R.id.tv_pi_confirm);
		assertEquals(InternalBrowser.class, s.host.top().getClass());
		s.host.back();
		assertEquals("订单未支付", s.toast());
		s.host.back();
		// the page is told how the payment ended
		assertEquals(page, s.host.top().findViewById(R.id.inter_web));
		assertEquals("fail", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	/** For a shop with no product yet: its owner opens the product list and taps 编辑; the list stays open. */
	@Test
	public void ownerWithoutProductsTapsEdit() throws Exception {
		s.launch();
		com.fasterxml.jackson.databind.node.ArrayNode products = s.host.server.store.list("products");
		for (int i = products.size() - 1; i >= 0; i--)
			if ("3001".equals(products.get(i).path("itemId").asText()))
				products.remove(i);
		s.openMyShop();
		s.ui.tap(R.id.lay_product_manage);
		assertEquals(ShopProductListActivity.class, s.host.top().getClass());
		s.ui.tap(R.id.text_item_edit);
		assertEquals(ShopProductListActivity.class, s.host.top().getClass());
	}
}
