/*
 * Groups two caches behind one api: the user's member cards as a single paged OrderItemMetas, and
 * his coupons as one paged CouponItemMetas per integer status. Both follow the same pattern.
 * loadNew fetches offset "0" with REMOTE_FIRST and replaces the held list only when a page came
 * back. loadMore fetches with REMOTE_ONLY from the held next marker and appends in place, or falls
 * back to loadNew when nothing is held. Joining, leaving or taking drops the cache so the next
 * load reads afresh, while dropping a coupon edits the held list and writes it back to the store.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * What the signed-in user holds in the shops: his member cards and his coupons (per coupon
 * status), page after page.
 */
public class MyExtensionDataManager {

	final ZhiyueApi api;
	final MyMemberCardManager myMemberCardManager;
	final MyCouponManager myCouponManager;

	public MyExtensionDataManager(ZhiyueApi api) {
		this.api = api;
		// Each instance builds its own two sub-managers, so the caches live exactly as long as
		// this object.
		this.myMemberCardManager = new MyMemberCardManager(api);
		this.myCouponManager = new MyCouponManager(api);
	}

	public MyMemberCardManager getMyMemberCardManager() {
		return myMemberCardManager;
	}

	public MyCouponManager getMyCouponManager() {
		return myCouponManager;
	}

	public static class MyMemberCardManager {
		final ZhiyueApi api;
		/**
		 * Null until a loadNew brings a page, and null again after a join or leave; read and
		 * written under this sub-manager's lock.
		 */
		OrderItemMetas data;

		MyMemberCardManager(ZhiyueApi api) {
			this.api = api;
		}

		public synchronized OrderItemMetas getData() {
			return data;
		}

		public OrderItemMetas loadNew() throws HttpException, DataParserException, IOException,
				NetworkUnusableException {
			// The first page may come from wherever REMOTE_FIRST allows, while later pages in
			// loadMore insist on REMOTE_ONLY.
			OrderItemMetas page = api.myMemberCards(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, "0");
			synchronized (this) {
				if (page != null) {
					data = page;
				}
				return data;
			}
		}

		/**
		 * Appends the next page and returns how many cards it brought.
		 */
		public int loadMore() throws HttpException, DataParserException, IOException, NetworkUnusableException {
			OrderItemMetas base = getData();
			if (base == null) {
				OrderItemMetas first = loadNew();
				return first == null ? 0 : first.size();
			}
			OrderItemMetas page = api.myMemberCards(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, base.getNext());
			if (page == null || page.getItems() == null) {
				return 0;
			}
			synchronized (this) {
				// Appending into base keeps the object returned by getData current; the next
				// marker is replaced so the following loadMore asks for the page after this one.
				base.getItems().addAll(page.getItems());
				base.setNext(page.getNext());
				return page.getItems().size();
			}
		}

		/**
		 * Joining or leaving changes the cards, so they are read again next time.
		 */
		public ActionMessage orderJoinMember(String itemId) throws HttpException, DataParserException {
			ActionMessage message = api.orderJoinMember(itemId);
			synchronized (this) {
				// Cleared only after the api call returns, so if it throws the cards held stay as
				// they were.
				data = null;
			}
			return message;
		}

		public ActionMessage orderRemoveMember(String itemId) throws HttpException, DataParserException {
			ActionMessage message = api.orderRemoveMember(itemId);
			synchronized (this) {
				data = null;
			}
			return message;
		}
	}

	public static class MyCouponManager {
		final ZhiyueApi api;
		/**
		 * Keyed by coupon status, boxed to Integer; each status pages on its own next marker.
		 */
		final Map<Integer, CouponItemMetas> coupons = new HashMap<Integer, CouponItemMetas>();

		MyCouponManager(ZhiyueApi api) {
			this.api = api;
		}

		public synchronized CouponItemMetas getItems(int status) {
			return coupons.get(status);
		}

		public CouponItemMetas loadNew(int status) throws HttpException, DataParserException, IOException,
				NetworkUnusableException {
			CouponItemMetas page = api.getCouponMy(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, status, "0");
			synchronized (this) {
				if (page != null) {
					coupons.put(status, page);
				}
				return coupons.get(status);
			}
		}

		/**
		 * Appends the next page and returns how many coupons it brought.
		 */
		public int loadMore(int status) throws HttpException, DataParserException, IOException,
				NetworkUnusableException {
			CouponItemMetas base = getItems(status);
			if (base == null) {
				CouponItemMetas first = loadNew(status);
				return first == null || first.getItems() == null ? 0 : first.getItems().size();
			}
			CouponItemMetas page = api.getCouponMy(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, status,
					base.getNext());
			if (page == null || page.getItems() == null) {
				return 0;
			}
			synchronized (this) {
				// Same in-place append as for cards: held list grows and the returned count is the
				// page's items only.
				base.getItems().addAll(page.getItems());
				base.setNext(page.getNext());
				return page.getItems().size();
			}
		}

		/**
		 * The user takes a coupon; lat and lng are where he is. His lists are read again next
		 * time.
		 */
		public CouponItemMeta take(String couponId, String lat, String lng) throws HttpException,
				DataParserException {
			CouponItemMeta meta = api.getCouponForCustomer(couponId, lat, lng);
			synchronized (this) {
				// Every status's list is dropped, since take has no status to pick one by;
				// getItems returns null until the next loadNew.
				coupons.clear();
			}
			return meta;
		}

		/**
		 * The user drops a coupon he took; it also leaves his list of that status.
		 */
		public CouponItemMeta drop(String couponNum, int status) throws HttpException, DataParserException,
				IOException, NetworkUnusableException {
			// The server is asked first; if that call throws, the local list and the store are
			// left untouched.
			CouponItemMeta meta = api.removeCouponForCustomer(couponNum);
			remove(couponNum, status);
			return meta;
		}

		/**
		 * Drops a coupon the user removed from the list of its status, here and in the store.
		 */
		public void remove(String couponNum, int status) throws HttpException, DataParserException, IOException,
				NetworkUnusableException {
			CouponItemMetas metas;
			synchronized (this) {
				metas = coupons.get(status);
				if (metas == null || metas.getItems() == null) {
					return;
				}
				Iterator<CouponItemMeta> it = metas.getItems().iterator();
				while (it.hasNext()) {
					// Matches by coupon number and removes every entry with it, through the
					// iterator so the list can shrink while walked.
					if (StringUtils.equals(it.next().getNum(), couponNum)) {
						it.remove();
					}
				}
			}
			// Runs outside the lock with the edited list; when nothing was held for the status the
			// method has already returned and nothing is stored.
			api.storeCouponMy(status, metas);
		}
	}
}
