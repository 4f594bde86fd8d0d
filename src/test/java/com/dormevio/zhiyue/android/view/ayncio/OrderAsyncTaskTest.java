package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.PlaceProductData;

import apiserver.ApiServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 26-28: an order placed for online payment comes back unpaid (the pay screen is next) and heads the
 * buyer's order list, as the confirm screen and "my orders" read them on the main thread; an order the
 * shop cannot serve comes back with its code and message for the confirm screen to show.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAsyncTaskTest {

	ApiServer server;
	ZhiyueModel model;

	static class Placed implements OrderAsyncTask.OrderOrderCallback {
		boolean done;
		Exception e;
		OrderOrderMeta order;

		public void onBegin() {
		}

		public void handle(Exception e, OrderOrderMeta result) {
			this.e = e;
			order = result;
			done = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	static class Listed implements OrderAsyncTask.PlacedOrderListCallback {
		boolean done, hasMore;
		OrderOrderMetas orders;

		public void onBegin() {
		}

		public void handle(Exception e, OrderOrderMetas result, int count, boolean hasMore) {
			orders = result;
			this.hasMore = hasMore;
			done = e == null && Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		server.pointJvmAtIt();
		model = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static void await(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	Placed place(String amount) throws Exception {
		Map<String, String> buyer = new HashMap<String, String>();
		buyer.put("name", "张小明");
		buyer.put("tel", "13800000001");
		Placed placed = new Placed();
		new OrderAsyncTask(model).placeOrder("3001", "1", buyer,
				Collections.singletonMap("4001", new PlaceProductData(amount, "0")), null, "1", placed);
		await(() -> placed.done);
		assertNull(placed.e);
		return placed;
	}

	@Test
	public void onlineOrderIsUnpaidAndHeadsMyOrders() throws Exception {
		model.login("13800000001", "123456", "user", false, true);
		OrderOrderMeta order = place("2").order;
		assertEquals(0, order.getCode());
		assertNotNull(order.getOrderId());
		double price = server.store.find("products", "id", "4001").path("price").asDouble();
		assertEquals(String.format("%.2f", 2 * price), order.getAmount());
		assertEquals(1, order.getPay().getType());

		Listed listed = new Listed();
		new OrderAsyncTask(model).loadNewPlacedOrders("1", "", listed);
		await(() -> listed.done);
		assertEquals(order.getOrderId(), listed.orders.getItems().get(0).getOrderId());
		assertFalse(listed.hasMore);

		OrderOrderMeta refused = place("" + (server.store.find("products", "id", "4001").path("stock").asInt() + 1)).order;
		assertEquals(1, refused.getCode());
		assertTrue(refused.getMessage().contains("库存不足"));
	}
}
