/*
 * Every public method builds a one-shot background task around a single model call and starts it
 * at once, so the call returns before any result exists and only the callback sees the outcome.
 * Single-coupon calls go through ItemTask, which carries the coupon and the error in a two-slot
 * array. The customer's own lists go through ListTask, which carries list, count and error in a
 * three-slot array. Removal and the shop-side lists use GenericAsyncTask. Create and update upload
 * their pictures inside the background step before the coupon call, so an upload failure reaches
 * the callback as the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.List;

/**
 * Coupon actions off the main thread: a shop owner's coupons (create, change, remove, verify,
 * who took them), a customer's coupons (take, preview, drop, his list). Results reach the
 * callbacks on the main thread.
 */
public class CouponAsyncTask {

	/**
	 * Sent as a string to getCouponUsers as the page size of each request.
	 */
	static final String PAGE_SIZE = "20";

	final ZhiyueModel zhiyueModel;

	public interface CouponItemCallback {
		void onBegin();

		void handle(Exception e, CouponItemMeta couponItemMeta);
	}

	public interface CouponListCallback {
		void onBegin();

		/**
		 * metas is the whole list of the status; more is how many coupons this load brought.
		 */
		void handle(Exception e, CouponItemMetas metas, int more);
	}

	public CouponAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * onBegin runs on the main thread before the background step; the array holds the coupon in
	 * slot 0 and the exception in slot 1.
	 */
	abstract class ItemTask extends AsyncTask<Void, Void, Object[]> {
		final CouponItemCallback callback;

		ItemTask(CouponItemCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		@Override
		protected Object[] doInBackground(Void... params) {
			try {
				// If query returns null without throwing, the callback gets null for both the
				// error and the coupon.
				return new Object[] { query(), null };
			} catch (Exception e) {
				return new Object[] { null, e };
			}
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (callback != null) {
				// The slots are cast by position, so query's result must be a CouponItemMeta or
				// this cast throws on the main thread.
				callback.handle((Exception) result[1], (CouponItemMeta) result[0]);
			}
		}

		abstract CouponItemMeta query() throws Exception;
	}

	/**
	 * onPostExecute casts the array by position, so every query must return the layout list,
	 * Integer count, null; a different layout fails with a ClassCastException on the main thread.
	 */
	abstract class ListTask extends AsyncTask<Void, Void, Object[]> {
		final CouponListCallback callback;

		ListTask(CouponListCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		@Override
		protected Object[] doInBackground(Void... params) {
			try {
				return query();
			} catch (Exception e) {
				// The count 0 is boxed to an Integer, so the cast and the unboxing into handle's
				// int still work on the failure path.
				return new Object[] { null, 0, e };
			}
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (callback != null) {
				// Slot 1 is unboxed to an int, so it must never be null.
				callback.handle((Exception) result[2], (CouponItemMetas) result[0], (Integer) result[1]);
			}
		}

		/**
		 * { list, count, null }
		 */
		abstract Object[] query() throws Exception;
	}

	public void previewCoupon(final String couponNum, CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				return zhiyueModel.previewCoupon(couponNum);
			}
		}.execute();
	}

	public void verifyCoupon(final String couponNum, CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				return zhiyueModel.verifyCoupon(couponNum);
			}
		}.execute();
	}

	public void getCouponInfo(final String id, CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				return zhiyueModel.getCouponInfo(id);
			}
		}.execute();
	}

	/**
	 * The customer takes the coupon; lat and lng are where he is.
	 */
	public void getCouponForCustomer(final String couponId, final String lat, final String lng,
			CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager().take(couponId, lat, lng);
			}
		}.execute();
	}

	/**
	 * The customer drops a coupon he took; it also leaves his list of that status.
	 */
	public void removeCouponForCustomer(final String couponNum, final int status, CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyCouponManager().drop(couponNum, status);
			}
		}.execute();
	}

	public void createCoupon(final String shopItemId, final String title, final List<ImageDraftImpl> images,
			final String desc, final String from, final String to, final int total, final String startTime,
			CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				// Uploading happens here on the background thread, before createCoupon. With one
				// picture already stored as "a" and one local picture that the server names "b",
				// the call gets "a;b". The first failed upload throws, so createCoupon is not
				// called and the callback gets the exception with a null coupon.
				return zhiyueModel.getOrderManagers().getCouponClipManager().createCoupon(shopItemId, title,
						ImageDraftUploads.uploadJoined(zhiyueModel, images), desc, from, to, total, startTime);
			}
		}.execute();
	}

	public void updateCoupon(final String couponId, final String title, final List<ImageDraftImpl> images,
			final String desc, final String from, final String to, final int total, CouponItemCallback callback) {
		new ItemTask(callback) {
			@Override
			CouponItemMeta query() throws Exception {
				// Uploads pictures the same way as createCoupon, but no start time is sent.
				return zhiyueModel.getOrderManagers().getCouponClipManager().updateCoupon(couponId, title,
						ImageDraftUploads.uploadJoined(zhiyueModel, images), desc, from, to, total);
			}
		}.execute();
	}

	public void removeCoupon(final String couponId, GenericAsyncTask.Callback<ActionMessage> callback) {
		// The callback gets the ActionMessage as its result; count stays 0 because this query
		// never sets it.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getCouponClipManager().removeCoupon(couponId);
			}
		}.setCallback(callback).execute();
	}

	public void loadShopCoupons(final String shopItemId, final int status,
			GenericAsyncTask.Callback<CouponItemMetas> callback) {
		new GenericAsyncTask<CouponItemMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getCouponClipManager().getShopCoupons(shopItemId, status);
				// The count is the number of items returned, or 0 when the list or its items are
				// null; three coupons give a count of 3.
				result.count = result.result == null || result.result.getItems() == null ? 0
						: result.result.getItems().size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * One page of the users who took the coupon, from offset on.
	 */
	public void loadCouponUsers(final String couponId, final String offset,
			GenericAsyncTask.Callback<CouponItemMetas> callback) {
		new GenericAsyncTask<CouponItemMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// The offset is passed through unchanged, so the caller has to advance it between
				// pages.
				result.result = zhiyueModel.getCouponUsers(couponId, offset, PAGE_SIZE);
				result.count = result.result == null || result.result.getItems() == null ? 0
						: result.result.getItems().size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMyCouponsNew(final int status, CouponListCallback callback) {
		new ListTask(callback) {
			@Override
			Object[] query() throws Exception {
				// For a fresh load, the count and the size of the list handed over describe the
				// same list.
				CouponItemMetas metas = zhiyueModel.getMyExtensionDataManager().getMyCouponManager().loadNew(status);
				int count = metas == null || metas.getItems() == null ? 0 : metas.getItems().size();
				return new Object[] { metas, count, null };
			}
		}.execute();
	}

	public void loadMyCouponsMore(final int status, CouponListCallback callback) {
		new ListTask(callback) {
			@Override
			Object[] query() throws Exception {
				// loadMore returns how many coupons it brought. getItems is read only after that
				// call, so the list handed over already includes this load; the callback gets the
				// manager's whole list for the status with more set to the returned count.
				int count = zhiyueModel.getMyExtensionDataManager().getMyCouponManager().loadMore(status);
				return new Object[] { zhiyueModel.getMyExtensionDataManager().getMyCouponManager().getItems(status),
						count, null };
			}
		}.execute();
	}
}
