package com.dormevio.zhiyue.android.model.meta.coupon;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta.CouponRushState;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coupon detail (CouponCustomerDetailCheckActivity picks the take button from the rush state): a
 * coupon without rush times can be taken at any time; one with rush times waits for its start, can be
 * taken until its end, and is over after it.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponItemMetaTest {

	static CouponItemMeta rush(String json) throws Exception {
		CouponItemMeta c = JsonParser.getValue(json, CouponItemMeta.class);
		// Client start and end times are computed from the seconds and the current clock only when
		// refreshed.
		c.reFreshClientStartTime();
		c.reFreshClientEndTime();
		return c;
	}

	@Test
	public void rushStateFollowsTheClock() throws Exception {
		ApiServer server = ApiServer.start();
		server.pointJvmAtIt();
		try {
			CouponItemMeta plain = ZhiyueApplication.getApplication().getZhiyueModel().getCouponInfo("9701");
			assertEquals(server.store.find("coupons", "id", "9701").path("title").asText(), plain.getTitle());
			// No rush times gives INVALID, which the take button treats as takeable at any time.
			assertEquals(CouponRushState.INVALID, plain.getCouponRushState());
		} finally {
			// The server is needed only for the fetched coupon; the rush cases are built locally.
			server.stop();
		}
		// A start 60 s ahead is WAIT; a remainSeconds of 0 is BEGIN until the end.
		assertEquals(CouponRushState.WAIT, rush("{\"remainSeconds\":60,\"endSeconds\":120}").getCouponRushState());
		CouponItemMeta running = rush("{\"remainSeconds\":0,\"endSeconds\":120}");
		assertEquals(CouponRushState.BEGIN, running.getCouponRushState());
		// Moving the end 1 ms into the past is enough for END.
		running.setClientEndTime(System.currentTimeMillis() - 1);
		assertEquals(CouponRushState.END, running.getCouponRushState());
	}
}
