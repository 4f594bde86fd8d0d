/*
 * For each column-and-tag key, keeps the page object first loaded and appends later pages' items
 * into it. The shops from every page are merged into one map by item id that all columns share.
 * getShopCoupons, createCoupon, updateCoupon and removeCoupon only call the server and leave both
 * maps as they are. As in queryCouponClip, the request runs outside the lock, and only reading and
 * updating the maps is synchronized.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The coupons of each coupon column and tag, page after page, the shops the coupons belong to (by
 * shop item id), and a shop owner's own coupons: listing, creating, changing and removing them.
 */
public class CouponClipManager {

	static final String PAGE_SIZE = "20";

	final ZhiyueApi api;
	final Map<String, CouponClipMetas> coupons = new HashMap<String, CouponClipMetas>();
	final Map<String, OrderItemMeta> shops = new HashMap<String, OrderItemMeta>();

	public CouponClipManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Joins the ids with an underscore. For example, column "5" and tag "2" give "5_2", and a null
	 * tag gives "5_null".
	 */
	static String key(String clipId, String tagId) {
		return clipId + "_" + tagId;
	}

	/**
	 * Loads the first page (isNew) or the next page of the column and returns every coupon loaded
	 * so far.
	 */
	public CouponClipMetas queryCouponClip(String clipId, String tagId, boolean isNew) throws HttpException,
			DataParserException {
		CouponClipMetas held;
		synchronized (this) {
			// isNew ignores the held entry, so a first page is fetched and replaces it.
			held = isNew ? null : coupons.get(key(clipId, tagId));
		}
		// A held column whose cursor is "-1" or null has no further page and is returned without a
		// request.
		if (held != null && ("-1".equals(held.getNext()) || held.getNext() == null)) {
			return held;
		}
		// A new load starts at offset "0". Otherwise the held cursor is sent.
		CouponClipMetas page = api.getCouponClip(clipId, tagId, held == null ? "0" : held.getNext(), PAGE_SIZE);
		if (page == null) {
			// On a null page the held coupons are returned, which is null on a new load.
			return held;
		}
		synchronized (this) {
			if (page.getShops() != null) {
				for (OrderItemMeta shop : page.getShops()) {
					// Shops are keyed by their own item id, and a later page's copy replaces an
					// earlier one.
					shops.put(shop.getItemId(), shop);
				}
			}
			if (held == null) {
				// The first page object itself is stored and later grows as further pages arrive.
				coupons.put(key(clipId, tagId), page);
				return page;
			}
			if (page.getItems() != null) {
				// Items go into the held page in place, so callers already holding it see them.
				held.getItems().addAll(page.getItems());
			}
			// The cursor is taken even when the page brought no items.
			held.setNext(page.getNext());
			return held;
		}
	}

	public synchronized OrderItemMeta getShopInfo(String shopItemId) {
		return shops.get(shopItemId);
	}

	public synchronized void addShopInfo(String shopItemId, OrderItemMeta shop) {
		// A null id or a null shop is ignored.
		if (shopItemId != null && shop != null) {
			shops.put(shopItemId, shop);
		}
	}

	public CouponItemMetas getShopCoupons(String shopItemId, int status) throws HttpException, DataParserException {
		return api.getCouponItems(shopItemId, status);
	}

	public CouponItemMeta createCoupon(String shopItemId, String title, String images, String desc, String from,
			String to, int total, String startTime) throws HttpException, DataParserException {
		return api.createCoupon(shopItemId, title, images, desc, from, to, total, startTime);
	}

	public CouponItemMeta updateCoupon(String couponId, String title, String images, String desc, String from,
			String to, int total) throws HttpException, DataParserException {
		return api.updateCoupon(couponId, title, images, desc, from, to, total);
	}

	public ActionMessage removeCoupon(String couponId) throws HttpException, DataParserException {
		return api.removeCoupon(couponId);
	}
}
