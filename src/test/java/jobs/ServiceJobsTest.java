package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import apiserver.Store;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.AddrCreateActivity;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceAddrManagerActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceAroundActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceCollectionsActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceEvaluateListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceEvaluteActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceMapLocationActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderCodeResultActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderConfirmActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderDetailActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServicePayResultActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServicePaymentPatternActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProviderActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import launcher.AppHost;
import launcher.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Services: finding services from the main screen's 服务 tab, ordering and paying one (unpaid), the
 * orders list with its review, addresses, and a provider's own services, each driven through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ServiceJobsTest {

	static final String BUYER = "13800000001", PROVIDER = "13800000003";

	AppHost host;
	Ui ui;

	@After
	public void tearDown() throws Exception {
		if (host != null)
			host.stop();
	}

	/**
	 * The 服务 tab shows the home categories and a provider topic whose subtitle joins its categories; a
	 * category lists its providers with their services, and a service opens its detail.
	 */
	@Test
	public void serviceTabCategoryListsProvidersAndOpensAService() throws Exception {
		launch();
		ui.tap("服务");
		List<String> texts = host.texts();
		for (JsonNode c : store().obj("home").path("header").path("categoryList"))
			assertTrue(c.path("name").asText() + " in " + texts, texts.contains(c.path("name").asText()));
		ObjectNode provider = store().find("providers", "provider_id", "p1");
		List<String> cats = new ArrayList<String>();
		for (JsonNode id : provider.path("categories"))
			cats.add(category(store().list("serviceCategories"), id.asText()).path("name").asText());
		assertTrue(texts.toString(), texts.contains(provider.path("name").asText()));
		assertTrue(texts.toString(), texts.contains(String.join("/", cats)));

		ui.tap(store().list("serviceCategories").get(0).path("name").asText());
		assertEquals(ServiceAroundActivity.class, host.top().getClass());
		texts = host.texts();
		assertTrue(texts.toString(), texts.contains(provider.path("name").asText()));
		assertTrue(texts.toString(), texts.contains("已售" + provider.path("detail").path("total_in_orders").asInt() + "单"));
		ObjectNode first = store().all("serviceProducts", p -> "p1".equals(p.path("provider_id").asText())).get(0);
		assertTrue(texts.toString(), texts.contains("￥" + String.format("%.2f", first.path("price").asDouble())));

		ui.tap(R.id.fl_isa_image1);
		assertEquals(ServiceDetailInfoActivity.class, host.top().getClass());
		assertEquals(first.path("title").asText(), text(R.id.text_service_title));
		assertEquals(first.path("description").asText(), text(R.id.text_service_des));
		assertEquals(provider.path("name").asText(), text(R.id.service_owner_name));
	}

	/**
	 * With the device's location, a provider's row shows how far away it is (AMap's line distance), 离我最近
	 * sorts by it, and the distance opens the provider on the map.
	 */
	@Test
	public void providerDistanceFromTheDeviceOpensTheMap() throws Exception {
		LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.13);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		launch();
		ui.tap("服务");
		ui.tap("家电维修");
		JsonNode d = store().find("providers", "provider_id", "p1").path("detail");
		float m = AMapUtils.calculateLineDistance(new LatLng(d.path("location_latitude").asDouble(),
				d.path("location_longitude").asDouble()), new LatLng(30.27, 120.13));
		String far = new java.text.DecimalFormat("#.0").format(m / 1000) + "km";
		assertEquals(far, text(R.id.tv_isa_distance));
		ui.tap("离我最近");
		assertEquals(far, text(R.id.tv_isa_distance));
		ui.tap(R.id.tv_isa_distance);
		assertEquals(ServiceMapLocationActivity.class, host.top().getClass());
		assertEquals(d.path("location_latitude").asDouble(), ServiceMapLocationActivity.getShopLat(host.top().getIntent()), 1e-6);
	}

	/**
	 * Place categories: the 更多 page's place column lists category groups; a category lists its places, and
	 * a place takes comments.
	 */
	@Test
	public void placeCategoryListsItsPlaces() throws Exception {
		launch();
		ui.tap("更多");
		ui.tap("周边去处");
		assertEquals(SpCatsActivity.class, host.top().getClass());
		JsonNode group = store().obj("spCats").path("sons").get(0);
		assertTrue(host.texts().toString(), host.texts().contains(group.path("name").asText()));
		for (JsonNode cat : group.path("sons"))
			assertTrue(host.texts().toString(), host.texts().contains(cat.path("name").asText()));
		JsonNode cat = group.path("sons").get(0);
		ui.tap(cat.path("name").asText());
		ObjectNode place = store().find("spItems", "cat", cat.path("item").path("id").asText());
		for (String f : new String[] { "name", "address", "tel" })
			assertTrue(host.texts().toString(), host.texts().contains(place.path(f).asText()));
		ui.tap(place.path("name").asText());
		ui.tap(R.id.sp_map_card);
		ui.tap(R.id.lay_sp_comments);
		ui.type(R.id.text, "环境不错");
		ui.tap(R.id.post_comment);
		assertEquals(place.path("id").asText(), store().find("comments", "text", "环境不错").path("articleId").asText());
		assertTrue(host.texts().toString(), host.texts().contains("环境不错"));
	}

	/** A category nobody serves shows the empty state; a guest's 收藏 asks to log in first. */
	@Test
	public void emptyCategoryAndGuestFavourite() throws Exception {
		launch();
		ui.tap("服务");
		ui.tap(store().list("serviceCategories").get(1).path("name").asText());
		assertTrue(ui.id(R.id.lay_no_data).isShown());
		assertFalse(ui.id(R.id.lmlv_fsa).isShown());
		host.back();
		openFirstService("家电维修");
		ui.tap(R.id.ll_asd_collect);
		assertEquals(host.top().getString(R.string.ask_login), dialogTitle());
		assertEquals(0, store().find("serviceProducts", "product_id", "s1").path("favors").size());
	}

	/** A favoured service is listed in 我的服务's 收藏 until it is unfavoured. */
	@Test
	public void favouredServiceIsCollectedUntilUnfavoured() throws Exception {
		launch();
		logIn(BUYER);
		openFirstService("家电维修");
		ui.tap(R.id.ll_asd_collect);
		ObjectNode s1 = store().find("serviceProducts", "product_id", "s1");
		assertEquals("10001", s1.path("favors").path(0).asText());
		assertTrue(ui.id(R.id.iv_asd_collect).isSelected());

		backToMain();
		ui.tap("我的");
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_collection);
		assertEquals(ServiceCollectionsActivity.class, host.top().getClass());
		// a row shows the provider, the service's description and price
		assertTrue(host.texts().toString(), host.texts().contains(s1.path("description").asText()));

		ui.tap(s1.path("description").asText());
		until("detail", () -> host.top() instanceof ServiceDetailInfoActivity);
		ui.tap(R.id.ll_asd_collect);
		assertEquals(0, s1.path("favors").size());
		host.back();
		host.back();
		ui.tap(R.id.tv_flpc_collection);
		assertNull(ui.text(s1.path("description").asText()));
	}

	/** An expired favourite is listed last, where 清空失效服务 clears it and keeps the live one. */
	@Test
	public void expiredFavouriteIsListedLastAndCleared() throws Exception {
		launch();
		logIn(BUYER);
		ObjectNode s1 = store().find("serviceProducts", "product_id", "s1");
		s1.put("status", 0);
		s1.withArray("favors").add("10001");
		store().find("serviceProducts", "product_id", "s2").withArray("favors").add("10001");
		ui.tap("我的");
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_collection);
		ui.tap("清空失效服务");
		assertEquals(0, s1.path("favors").size());
		assertNull(ui.text(s1.path("description").asText()));
		assertNotNull(ui.text(store().find("serviceProducts", "product_id", "s2").path("description").asText()));
	}

	/** Searching a provider's name lists it; a name nobody has shows the empty state; the word is kept. */
	@Test
	public void searchListsProvidersByName() throws Exception {
		launch();
		ui.tap("服务");
		host.tap(shown(R.id.btn_header_search));
		search("王师傅");
		assertEquals(ServiceAroundActivity.class, host.top().getClass());
		assertTrue(host.texts().toString(), host.texts().contains("王师傅家电维修"));
		ui.type(R.id.et_search, "李阿姨");
		ui.tap(R.id.tv_search);
		assertNull(ui.text("王师傅家电维修"));
		assertTrue(ui.id(R.id.lay_no_data).isShown());
		host.back();
		host.tap(shown(R.id.btn_header_search));
		assertTrue(host.texts().toString(), host.texts().contains("王师傅"));
	}

	/**
	 * Ordering a paid service at the default address creates an unpaid order for it; paying through the
	 * billing stand-in leaves it unpaid, and the buyer's orders list it as 待付款 with 去付款.
	 */
	@Test
	public void orderedServiceStaysUnpaidAndIsListedToPay() throws Exception {
		launch();
		logIn(BUYER);
		openFirstService("家电维修");
		ui.tap(R.id.btn_buy);
		assertEquals(ServiceOrderConfirmActivity.class, host.top().getClass());
		ObjectNode addr = store().find("addresses", "address_id", "ad1");
		assertEquals("我的地址:" + addr.path("zone").asText() + "省" + addr.path("city").asText() + "市"
				+ addr.path("region").asText() + "区(县)" + addr.path("address").asText(), text(R.id.tv_service_order_addr));
		ui.type(R.id.et_customer_message, "周末上门");
		ui.tap(R.id.btn_pay);

		ObjectNode order = lastOrder();
		assertEquals(1, order.path("order_status_id").asInt());
		assertEquals("s1", order.path("products").path(0).path("product_id").asText());
		assertEquals(1, order.path("products").path(0).path("come_to_provider").asInt());
		assertEquals("ad1", order.path("address").path("address_id").asText());
		assertEquals("周末上门", order.path("comment").asText());
		assertEquals(ServicePaymentPatternActivity.class, host.top().getClass());
		String due = "¥" + String.format("%.2f", store().find("serviceProducts", "product_id", "s1").path("price").asDouble());
		assertTrue(host.texts().toString(), host.texts().contains(due));

		ui.tap(R.id.tv_pi_confirm);
		assertEquals(InternalBrowser.class, host.top().getClass());
		host.back();
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(ServicePaymentPatternActivity.class, host.top().getClass());
		assertEquals(1, order.path("order_status_id").asInt());

		backToMain();
		myOrders();
		List<String> texts = host.texts();
		// the tabs first, then the order's row: its status and its pay button
		assertTrue(texts.toString(), texts.lastIndexOf("待付款") > texts.indexOf("待付款") && texts.contains("去付款"));
	}

	/**
	 * A free service skips payment and waits for service; its detail shows the service code; the buyer
	 * can cancel it from the list.
	 */
	@Test
	public void freeServiceSkipsPaymentAndIsCancelled() throws Exception {
		launch();
		logIn(BUYER);
		openService("家电维修", "s3");
		ui.tap(R.id.btn_buy);
		ui.tap(R.id.btn_pay);
		ObjectNode order = lastOrder();
		assertEquals(2, order.path("order_status_id").asInt());
		// no payment: the result screen shows the order and how it is served
		assertEquals(ServicePayResultActivity.class, host.top().getClass());
		assertEquals("提交成功", text(R.id.tv_success));
		assertEquals("订单号：" + order.path("order_id").asText(), text(R.id.tv_order_num));
		assertEquals(host.top().getString(R.string.service_method_to_customer), text(R.id.tv_service_method));

		backToMain();
		myOrders();
		ui.tap("待服务");
		// its detail shows the service code the provider scans: the order and its accept key
		ui.tap(store().find("serviceProducts", "product_id", "s3").path("name").asText());
		assertEquals(ServiceOrderDetailActivity.class, host.top().getClass());
		assertEquals("待服务", text(R.id.tv_lsod_pay_status));
		Bitmap code = ((android.graphics.drawable.BitmapDrawable) this.<android.widget.ImageView>view(R.id.iv_lsod_code)
				.getDrawable()).getBitmap();
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(),
						code.getHeight(), px)))).getText();
		assertEquals(order.path("qr_code_info").asText(), read);
		assertTrue(read, read.endsWith("accept_key:" + order.path("accept_key").asText()));
		host.back();
		ui.tap("取消订单");
		ui.tap("确定");
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, order.path("order_status_id").asInt());
	}

	/**
	 * A served order (待评价) is reviewed from the orders list once rated and written: the review is
	 * stored with its scores, the order is done, and the service's reviews show it.
	 */
	@Test
	public void servedOrderIsReviewedOnceRatedAndWritten() throws Exception {
		launch();
		ObjectNode order = Store.o("order_id", "so9", "order_status_id", 3, "date_added", "2026-01-02 10:00:00", "total",
				50.0, "provider_id", "p1", "app_customer_id", "10001");
		order.putArray("products").add(Store.o("product_id", "s1", "quantity", 1, "come_to_provider", 1));
		store().list("serviceOrders").add(order);
		logIn(BUYER);
		myOrders();
		ui.tap("待评价");
		ui.tap("评价");
		assertEquals(ServiceEvaluteActivity.class, host.top().getClass());
		ui.tap(R.id.bt_lae_submit);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		ui.type(R.id.comment_text, "准时上门，修好了");
		this.<RatingBar>view(R.id.rb_lae_major).setRating(5);
		ui.tap(R.id.bt_lae_submit);
		assertEquals("亲，评个分再走吧", ShadowToast.getTextOfLatestToast());
		this.<RatingBar>view(R.id.rb_lae_on_time).setRating(4);
		this.<RatingBar>view(R.id.rb_lae_commucation).setRating(3);
		ui.tap(R.id.bt_lae_submit);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		ObjectNode review = store().find("serviceReviews", "order_id", "so9");
		assertEquals("准时上门，修好了", review.path("text").asText());
		assertEquals(5, review.path("score_1").asInt());
		assertEquals(4, review.path("score_2").asInt());
		assertEquals(3, review.path("score_3").asInt());
		assertEquals(4, order.path("order_status_id").asInt());
		assertEquals(ServiceOrderListActivity.class, host.top().getClass());
		assertNull("no longer waiting for a review", ui.text("评价"));

		// the service's detail shows it first with the count, and its review list has it with the older ones
		backToMain();
		openFirstService("家电维修");
		List<ObjectNode> all = store().all("serviceReviews", r -> "s1".equals(r.path("product_id").asText()));
		assertEquals("(" + all.size() + ")", text(R.id.service_comment_num));
		assertEquals("准时上门，修好了", text(R.id.service_commenter_text));
		ui.tap(R.id.rl_asd_reply);
		assertEquals(ServiceEvaluateListActivity.class, host.top().getClass());
		for (ObjectNode r : all)
			assertTrue(host.texts().toString(), host.texts().contains(r.path("text").asText()));
	}

	/**
	 * Code result: the provider finishes a 待服务 order by scanning the buyer's service code from 接到的订单;
	 * the code's accept key is shown and accepted, and the order waits for the buyer's review.
	 */
	@Test
	public void providerScansTheServiceCodeAndTheOrderIsServed() throws Exception {
		launch();
		ObjectNode order = Store.o("order_id", "so7", "order_status_id", 2, "date_added", "2026-01-02 10:00:00", "total",
				80.0, "provider_id", "p1", "app_customer_id", "10001", "accept_key", "20261207", "qr_code_info",
				"http://www.appsite.example/qr/service/service_order:1,order_id:so7,accept_key:20261207");
		order.putArray("products").add(Store.o("product_id", "s2", "quantity", 1, "come_to_provider", 2));
		store().list("serviceOrders").add(order);
		int served = store().find("providers", "provider_id", "p1").path("detail").path("total_in_orders").asInt();
		logIn(PROVIDER);
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_inOrders);
		ui.tap("待服务");
		ui.tap(R.id.bt_isol_pay);
		assertEquals(QrScanActivity.class, host.top().getClass());
		showCode(order.path("qr_code_info").asText());
		assertEquals(ServiceOrderCodeResultActivity.class, host.top().getClass());
		assertEquals("20261207", text(R.id.bt_lsqr_error));
		ui.tap(R.id.bt_lsqr_know);
		assertEquals(host.top().getString(R.string.service_qr_success), text(R.id.tv_lsqr_success));
		assertEquals(3, order.path("order_status_id").asInt());
		assertEquals(served + 1, store().find("providers", "provider_id", "p1").path("detail").path("total_in_orders").asInt());
		ui.tap(R.id.bt_lsqr_know);
		until("back on the orders", () -> host.top() instanceof ServiceOrderListActivity);
	}

	/**
	 * The service centre, opened from an empty 收藏: its 分类 and 我的 tabs show their pages, and 发布 on the
	 * 发布技能 tab checks that page's service form (a category first).
	 */
	@Test
	public void serviceCentreTabsShowTheirPagesAndPublishChecksTheForm() throws Exception {
		launch();
		logIn(BUYER);
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_collection);
		ui.tap(R.id.bt_lspn);
		until("service centre", () -> host.top() instanceof ServiceProviderActivity);
		ui.tap(R.id.tv_category);
		assertEquals(1, this.<ViewPager>view(R.id.vp_service).getCurrentItem());
		ui.tap(R.id.tv_person_center);
		assertEquals(3, this.<ViewPager>view(R.id.vp_service).getCurrentItem());
		ui.tap(R.id.tv_commit_skill);
		assertEquals(2, this.<ViewPager>view(R.id.vp_service).getCurrentItem());
		ui.tap(R.id.bt_header_right);
		assertEquals(host.top().getString(R.string.category_invalid), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * On the order screen the buyer adds an address, its area picked on the wheels, and orders with it:
	 * the stand-in holds the address and the order carries it; a wrong phone number is refused first; the default
	 * address is marked.
	 */
	@Test
	public void addressAddedWithTheWheelIsUsedForTheOrder() throws Exception {
		launch();
		logIn(BUYER);
		openFirstService("家电维修");
		ui.tap(R.id.btn_buy);
		ui.tap(R.id.ll_addr_info);
		assertEquals(ServiceAddrManagerActivity.class, host.top().getClass());
		assertTrue("the default address is marked", ui.id(R.id.tv_default_tag).isShown());
		ui.tap(R.id.tv_manage_btn);
		ui.tap(R.id.tv_manage_btn);
		assertEquals(AddrCreateActivity.class, host.top().getClass());
		ui.tap(R.id.ll_area);
		View pop = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
		JsonNode zone = store().obj("areas").path("zones").get(0), city = null, area = null;
		List<JsonNode> districts = new ArrayList<JsonNode>();
		for (JsonNode a : store().obj("areas").path("areas"))
			if (zone.path("zone_id").asText().equals(a.path("parent_id").asText()))
				city = a;
		for (JsonNode a : store().obj("areas").path("areas"))
			if (city.path("area_id").asText().equals(a.path("parent_id").asText()))
				districts.add(a);
		area = districts.get(1);
		((WheelView) pop.findViewById(R.id.wheel_area)).setCurrentItem(1);
		host.settle(30000);
		host.tap(pop.findViewById(R.id.btn_ok));
		String zoneName = zone.path("name").asText(), cityName = city.path("name").asText(), areaName = area.path("name").asText();
		assertEquals(zoneName + cityName + areaName, text(R.id.tv_area));
		ui.type(R.id.et_detail_addr, "湖墅南路8号3幢");
		ui.type(R.id.et_customer_name, "张小明");
		ui.type(R.id.et_customer_tel, "1380000");
		ui.tap(R.id.btn_save);
		assertEquals(host.top().getString(R.string.tips_tel), text(R.id.tv_tips));
		ui.type(R.id.et_customer_tel, "13800000009");
		ui.tap(R.id.btn_save);
		ObjectNode added = store().find("addresses", "address", "湖墅南路8号3幢");
		assertNotNull(added);
		assertEquals(area.path("area_id").asText(), added.path("region_id").asText());
		assertEquals(areaName, added.path("region").asText());
		assertEquals("13800000009", added.path("shipping_telephone").asText());

		// back in the list, out of managing, the new address is picked for the order
		assertEquals(ServiceAddrManagerActivity.class, host.top().getClass());
		ui.tap(R.id.btn_header_left);
		String shown = "我的地址:" + zoneName + "省" + cityName + "市" + areaName + "区(县)湖墅南路8号3幢";
		ui.tap(shown);
		ui.tap(R.id.btn_header_left);
		assertEquals(ServiceOrderConfirmActivity.class, host.top().getClass());
		assertEquals(shown, text(R.id.tv_service_order_addr));
		ui.tap(R.id.btn_pay);
		assertEquals(added.path("address_id").asText(), lastOrder().path("address").path("address_id").asText());
	}

	/** A provider edits one of their services from 我的服务 → 商品; the stand-in holds the new title. */
	@Test
	public void providerEditsAServiceAndTheStoreHoldsIt() throws Exception {
		launch();
		logIn(PROVIDER);
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_products);
		assertEquals(ServiceListActivity.class, host.top().getClass());
		ObjectNode s1 = store().find("serviceProducts", "product_id", "s1");
		assertTrue(host.texts().toString(), host.texts().contains(s1.path("title").asText()));
		ui.tap("编辑");
		ui.tap("编辑服务");
		assertEquals(ServiceProductEditActivity.class, host.top().getClass());
		until("form filled", () -> s1.path("title").asText().equals(String.valueOf(this.<EditText>view(R.id.et_laspe_title).getText())));
		ui.type(R.id.et_laspe_title, "洗衣机上门维修（含清洗）");
		ui.tap(R.id.bt_header_right);
		assertEquals("洗衣机上门维修（含清洗）", s1.path("title").asText());
		until("back on the list", () -> host.top() instanceof ServiceListActivity);
		assertTrue(host.texts().toString(), host.texts().contains("洗衣机上门维修（含清洗）"));
	}

	/**
	 * A user who serves nothing yet is asked to complete a provider profile before the first service: the
	 * description, a place found by the address search and the phone bound to the account; the stand-in then holds
	 * the provider with them, and the service form follows; the provider search finds it by the user's name.
	 */
	@Test
	public void newProviderCompletesTheProfileFirst() throws Exception {
		launch();
		logIn("13800000002");
		ui.tap("服务");
		host.tap(shown(R.id.btn_header_post));
		assertEquals(ServiceProductEditActivity.class, host.top().getClass());
		assertEquals("完善信息", text(R.id.header_title));
		ui.tap(R.id.b_flpe_ok);
		assertEquals("服务者简介不能为空", ShadowToast.getTextOfLatestToast());
		ui.type(R.id.et_flpe_desc, "保洁十年，细致耐心");

		ui.tap(R.id.rl_flpe_service_location);
		ui.tap(R.id.ll_laspa_where_name);
		ui.tap(R.id.tv_laspam_search);
		ui.type(R.id.et_laspas_search_key, "湖墅");
		view(R.id.et_laspas_search_key).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.settle(30000);
		ObjectNode place = store().find("places", "name", "湖墅南路8号");
		ui.tap(place.path("name").asText());
		String where = place.path("pname").asText() + place.path("cityname").asText() + place.path("adname").asText()
				+ place.path("name").asText();
		assertEquals(where, text(R.id.tv_laspa_where_name));
		ui.type(R.id.ev_laspa_where_detail, "3幢");
		ui.tap(R.id.b_laspa_save);
		assertEquals(where + "3幢", text(R.id.tv_flpe_service_location));

		ui.tap(R.id.rl_flpe_service_mobile_phone);
		ui.tap(R.id.rb_laspp_old);
		ui.tap(R.id.btn_save);
		ui.tap(R.id.b_flpe_ok);

		ObjectNode provider = store().find("providers", "app_customer_id", "10002");
		assertEquals("保洁十年，细致耐心", provider.path("description").asText());
		JsonNode d = provider.path("detail");
		assertEquals(where + "3幢", d.path("location_where").asText());
		String[] lngLat = place.path("location").asText().split(",");
		assertEquals(Double.parseDouble(lngLat[1]), d.path("location_latitude").asDouble(), 1e-6);
		assertEquals(Double.parseDouble(lngLat[0]), d.path("location_longitude").asDouble(), 1e-6);
		assertEquals("13800000002", d.path("telephone").asText());
		assertEquals(host.top().getString(R.string.create_service_product), text(R.id.header_title));

		// the provider search finds the new provider under the user's name
		backToMain();
		ui.tap("服务");
		host.tap(shown(R.id.btn_header_search));
		search("晓红");
		assertTrue(host.texts().toString(), host.texts().contains("李晓红"));
	}

	/**
	 * With the radius wheel: a provider publishes a new service from the 服务 tab, with its
	 * category, a picture from the album, the way and time it is served, a radius from the wheel and a price;
	 * the stand-in holds it with those values; its provider is listed under its category, and an order of
	 * it shows its title in 接到的订单.
	 */
	@Test
	public void providerPublishesANewService() throws Exception {
		launch();
		photo("small.jpg", 320, 240);
		photo("wash.jpg", 600, 600);
		logIn(PROVIDER);
		ui.tap("服务");
		host.tap(shown(R.id.btn_header_post));
		assertEquals(ServiceProductEditActivity.class, host.top().getClass());
		ui.tap(R.id.rl_laspe_service_subtype);
		ui.tap("日常保洁");
		assertEquals(ServiceProductEditActivity.class, host.top().getClass());
		ui.type(R.id.et_laspe_title, "家庭日常保洁");
		// a title picture must be at least 500x500
		pickPicture(0);
		assertEquals("图片尺寸不能小于500x500", ShadowToast.getTextOfLatestToast());
		assertEquals(0, this.<android.view.ViewGroup>view(R.id.ll_laspe_title_image_holder).getChildCount());
		pickPicture(1);
		assertEquals(1, this.<android.view.ViewGroup>view(R.id.ll_laspe_title_image_holder).getChildCount());
		ui.type(R.id.et_laspe_content, "两小时起，自带工具");
		ui.tap(R.id.rb_laspe_way_go);
		ui.tap(R.id.rb_laspe_time_work);
		ui.tap(R.id.rl_laspe_service_radius);
		View pop = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheel_radius)).setCurrentItem(7);
		host.tap(pop.findViewById(R.id.btn_ok));
		assertEquals("5.0 " + host.top().getString(R.string.kilometre), text(R.id.tv_laspe_service_radius));
		// every field but the price: the price is asked for
		ui.tap(R.id.bt_header_right);
		assertEquals("请填写正确的价格", ShadowToast.getTextOfLatestToast());
		ui.tap(R.id.rl_laspe_service_price);
		((EditText) dialog().findViewById(R.id.price)).setText("120");
		host.tap(dialog().findViewById(R.id.text_ok));
		ui.tap(R.id.bt_header_right);

		ObjectNode made = store().find("serviceProducts", "title", "家庭日常保洁");
		assertNotNull(ShadowToast.getTextOfLatestToast(), made);
		assertEquals("p1", made.path("provider_id").asText());
		assertEquals("201", made.path("product_categories").path(0).path("category_id").asText());
		assertEquals("两小时起，自带工具", made.path("description").asText());
		assertEquals(1, made.path("come_to_provider").asInt());
		assertEquals(ProductMeta.SERVICE_IN_WORK_DAY, made.path("service_time_type").asInt());
		assertEquals(5.0, made.path("service_radius").asDouble(), 0.001);
		assertEquals(120.0, made.path("price").asDouble(), 0.001);
		assertEquals(1, made.path("product_images").size());

		// the provider is now listed under the service's category; an order of it shows its title in 接到的订单
		backToMain();
		ui.tap("服务");
		ui.tap("家政保洁");
		assertTrue(host.texts().toString(), host.texts().contains("王师傅家电维修"));
		ObjectNode order = Store.o("order_id", "so8", "order_status_id", 2, "date_added", "2026-01-02 10:00:00", "total",
				120.0, "provider_id", "p1", "app_customer_id", "10001");
		order.putArray("products").add(Store.o("product_id", made.path("product_id").asText(), "quantity", 1));
		store().list("serviceOrders").add(order);
		backToMain();
		ui.tap("我的");
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_inOrders);
		assertTrue(host.texts().toString(), host.texts().contains("家庭日常保洁"));
	}

	// ---- helpers ----

	void launch() throws Exception {
		host = AppHost.launch();
		ui = new Ui(host);
	}

	Store store() {
		return host.server.store;
	}

	/** Logs in on the 我的 tab and stays there. */
	void logIn(String phone) throws Exception {
		ui.tap("我的");
		ui.type(R.id.username, phone);
		ui.type(R.id.password, "123456");
		ui.tap(R.id.btn_login_in_fragment);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/** 服务 tab → the category → the first service picture of the first provider listed. */
	void openFirstService(String category) throws Exception {
		ui.tap("服务");
		ui.tap(category);
		ui.tap(R.id.fl_isa_image1);
		assertEquals(ServiceDetailInfoActivity.class, host.top().getClass());
	}

	/** 服务 tab → the category → the picture of this service on its provider's row. */
	void openService(String category, String productId) throws Exception {
		ui.tap("服务");
		ui.tap(category);
		List<ObjectNode> mine = store().all("serviceProducts", p -> "p1".equals(p.path("provider_id").asText()));
		int i = 0;
		while (!productId.equals(mine.get(i).path("product_id").asText()))
			i++;
		ui.tap(new int[] { R.id.fl_isa_image1, R.id.fl_isa_image2, R.id.fl_isa_image3 }[i]);
		assertEquals(ServiceDetailInfoActivity.class, host.top().getClass());
	}

	/** 我的 → 我的服务 → 我的订单. */
	void myOrders() throws Exception {
		ui.tap("我的");
		ui.tap("我的服务");
		ui.tap(R.id.tv_flpc_orders);
		assertEquals(ServiceOrderListActivity.class, host.top().getClass());
	}

	void backToMain() throws Exception {
		while (host.top() != null && !host.top().getClass().getSimpleName().equals("FixNavActivity"))
			host.back();
	}

	/** Types a word in the search screen and sends it as the keyboard's search key does. */
	void search(String word) throws Exception {
		EditText e = view(R.id.et_search);
		ui.type(R.id.et_search, word);
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.settle(30000);
	}

	ObjectNode lastOrder() {
		List<ObjectNode> orders = store().all("serviceOrders", o -> "10001".equals(o.path("app_customer_id").asText()));
		return orders.get(orders.size() - 1);
	}

	static ObjectNode category(JsonNode list, String id) {
		for (JsonNode c : list) {
			if (id.equals(c.path("category_id").asText()))
				return (ObjectNode) c;
			ObjectNode sub = category(c.path("categories"), id);
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** Holds a code with this text in front of the scanner's camera: one preview frame (its grey plane) shows it. */
	void showCode(String text) throws Exception {
		java.lang.reflect.Field f = QrScanActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		android.hardware.Camera camera = (android.hardware.Camera) f.get(host.top());
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, Math.min(size.width, size.height) - 40,
				Math.min(size.width, size.height) - 40);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		int x0 = (size.width - m.getWidth()) / 2, y0 = (size.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					frame[(y0 + y) * size.width + x0 + x] = 0;
		// the camera (a device stand-in here) hands the frame to the screen's preview callback
		java.lang.reflect.Field cb = QrScanActivity.class.getDeclaredField("previewCb");
		cb.setAccessible(true);
		((android.hardware.Camera.PreviewCallback) cb.get(host.top())).onPreviewFrame(frame, camera);
		host.settle(30000);
	}

	/** The title picture's add cell -> 从相册选择 -> the album Camera -> the picture at this place -> 确定. */
	void pickPicture(int at) throws Exception {
		ui.tap(R.id.iv_laspe_title_image);
		tapItem("从相册选择");
		ui.tap("Camera");
		host.tap(this.<android.widget.GridView>view(R.id.photo_grid).getChildAt(at).findViewById(R.id.photo_item_frame));
		ui.tap(R.id.btn_ok);
	}

	Media media;

	/** A picture in the device's camera album (the media store the album screen reads). */
	File photo(String name, int w, int h) throws Exception {
		if (media == null)
			media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		v.put(MediaStore.Images.Media.WIDTH, w);
		v.put(MediaStore.Images.Media.HEIGHT, h);
		media.rows.add(v);
		return f;
	}

	/** The device's media store: the pictures in it, read back with the columns asked for. */
	public static class Media extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues r : rows) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = r.get(cols[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Taps the row of a list (a dialog's choices) that shows this text. */
	void tapItem(String text) throws Exception {
		View v = ui.text(text);
		assertNotNull("no " + text + " in " + host.texts(), v);
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		host.settle(30000);
	}

	/** The view with this id that is shown on the top screen (the main screen's pages share their ids). */
	View shown(int id) {
		List<View> all = new ArrayList<View>();
		all.add(host.top().getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v.getId() == id && v.isShown())
				return v;
			if (v instanceof android.view.ViewGroup)
				for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++)
					all.add(((android.view.ViewGroup) v).getChildAt(k));
		}
		throw new AssertionError("no view " + id + " shown on " + host.top());
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) host.top().findViewById(id);
	}

	String text(int id) {
		TextView v = view(id);
		return v == null ? null : String.valueOf(v.getText());
	}

	String dialogTitle() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.title);
		return t == null ? null : String.valueOf(t.getText());
	}

	/** Lets the app run until the condition holds. */
	void until(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++)
			host.settle(30000);
		assertTrue(what + ": " + host.top() + " " + host.texts(), done.getAsBoolean());
	}

	/**
	 * The address list, managed: after the default address is deleted, ticking 设为默认 on another one makes
	 * that one the default; the rows the list binds again don't send one for the address they showed before.
	 */
	@Test
	public void addressTickedAsDefaultAfterTheDefaultIsDeletedBecomesTheDefault() throws Exception {
		launch();
		logIn(BUYER);
		ObjectNode ad1 = store().find("addresses", "address_id", "ad1");
		for (String id : new String[] { "ad2", "ad3" }) {
			ObjectNode x = ad1.deepCopy();
			x.put("address_id", id);
			x.put("address", "文三路" + id + "号");
			x.put("default", false);
			store().list("addresses").add(x);
		}
		openFirstService("家电维修");
		ui.tap(R.id.btn_buy);
		ui.tap(R.id.ll_addr_info);
		assertEquals(ServiceAddrManagerActivity.class, host.top().getClass());
		ui.tap(R.id.tv_manage_btn);
		android.widget.ListView list = view(R.id.lv_addr);
		host.tap(list.getChildAt(0).findViewById(R.id.tv_delete));
		ui.tap("删除");
		assertNull(store().find("addresses", "address_id", "ad1"));
		View ad3 = ui.text("我的地址:浙江省杭州市西湖区(县)文三路ad3号");
		while (ad3.getParent() != list)
			ad3 = (View) ad3.getParent();
		host.tap(ad3.findViewById(R.id.cb_default));
		assertTrue(store().find("addresses", "address_id", "ad3").path("default").asBoolean());
		assertFalse(store().find("addresses", "address_id", "ad2").path("default").asBoolean());
	}

	/**
	 * A provider whose profile lacks only the phone completes it on 完善信息; the place the profile had is
	 * sent back as it was.
	 */
	@Test
	public void providerCompletesThePhoneAndKeepsThePlace() throws Exception {
		launch();
		ObjectNode d = store().find("providers", "provider_id", "p1").with("detail");
		d.remove("telephone");
		String where = d.path("location_where").asText();
		logIn(PROVIDER);
		ui.tap("服务");
		host.tap(shown(R.id.btn_header_post));
		assertEquals("完善信息", text(R.id.header_title));
		assertEquals(where, text(R.id.tv_flpe_service_location));
		ui.tap(R.id.rl_flpe_service_mobile_phone);
		ui.tap(R.id.rb_laspp_old);
		ui.tap(R.id.btn_save);
		ui.tap(R.id.b_flpe_ok);
		assertEquals(PROVIDER, d.path("telephone").asText());
		assertEquals(where, d.path("location_where").asText());
	}

	/**
	/** A service without a picture is listed among its provider's other services with its title and price. */
	@Test
	public void otherServiceWithoutAPictureShowsItsTitleAndPrice() throws Exception {
		launch();
		ObjectNode s2 = store().find("serviceProducts", "product_id", "s2");
		s2.remove("image");
		s2.putArray("product_images");
		openService("家电维修", "s1");
		android.widget.ListView others = (android.widget.ListView) this.<android.view.ViewGroup>view(
				R.id.layout_group_content).getChildAt(0);
		View row = others.getAdapter().getView(0, null, others);
		assertEquals(s2.path("title").asText(), ((TextView) row.findViewById(R.id.tv_isg_title)).getText().toString());
		assertEquals("80.00", ((TextView) row.findViewById(R.id.tv_isg_money)).getText().toString());
	}
}
