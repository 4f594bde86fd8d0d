/*
 * Loads one shop's coupons for a given status through CouponAsyncTask and shows them in a
 * ListView. The constructor attaches the adapter and starts the first load, and reload can run
 * again later. On success the adapter's list is swapped and the whole result goes to
 * Callback.onNewData; on failure onFail is called and a notice may be shown. A tap on a row opens
 * one of three screens depending on canEdit and status.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载并显示一个店铺的优惠券列表。
 * 店主(canEdit)点击优惠券进入编辑; 正在发放的优惠券(status 0)顾客点击进入领取页面;
 * 已失效的优惠券点击查看领取过的用户。以requestCode打开, 返回RESULT_OK时由页面重新加载。
 */
public class ShopCouponListLoader {

	public interface Callback {
		void onNewData(CouponItemMetas coupons);

		void onFail(String msg);
	}

	final Activity activity;
	final ZhiyueModel zhiyueModel;
	final ProgressBar progressBar;
	final String shopItemId;
	final boolean canEdit;
	/**
	 * Passed to the edit and claim screens so their results reach the owning activity.
	 */
	final int requestCode;
	final int status;
	/**
	 * Must not be null, since handle calls it on both success and failure without a check.
	 */
	final Callback callback;
	final CouponAdapter adapter = new CouponAdapter();
	final ZhiyueScopedImageFetcher imageFetcher;

	public ShopCouponListLoader(Activity activity, ZhiyueModel zhiyueModel, ListView listView, ProgressBar progressBar,
			String shopItemId, boolean canEdit, int requestCode, int status, Callback callback) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.progressBar = progressBar;
		this.shopItemId = shopItemId;
		this.canEdit = canEdit;
		this.requestCode = requestCode;
		this.status = status;
		this.callback = callback;
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
		listView.setAdapter(adapter);
		// Loads at once without a failure notice, so a failed first load only reaches
		// callback.onFail.
		reload(false);
	}

	/**
	 * @param showNotice 失败时是否提示
	 */
	public void reload(final boolean showNotice) {
		// Each call starts a new task, and each task's handle sets the list when it finishes.
		new CouponAsyncTask(zhiyueModel).loadShopCoupons(shopItemId, status,
				new GenericAsyncTask.Callback<CouponItemMetas>() {
					@Override
					public void onBegin() {
						// progressBar may be null when the page has none.
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void handle(Exception e, CouponItemMetas result, int count) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						// On failure the list keeps its previous rows; only the callback and the
						// optional notice learn of it.
						if (e != null) {
							if (showNotice) {
								Notice.noticeException(activity, e);
							}
							callback.onFail(e.getMessage());
							return;
						}
						// A null result or null items clears the list rather than keeping the old
						// rows.
						adapter.setData(result == null ? null : result.getItems());
						callback.onNewData(result);
					}
				});
	}

	class CouponAdapter extends BaseAdapter {

		/**
		 * Never null, because setData swaps null for an empty list, so getCount can call size
		 * without a check.
		 */
		List<CouponItemMeta> items = new ArrayList<CouponItemMeta>(0);

		void setData(List<CouponItemMeta> items) {
			// The caller's list is kept as given, without a copy.
			this.items = items == null ? new ArrayList<CouponItemMeta>(0) : items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every field, the image visibility and the click listener are
			// set again below for the new item.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.list_item, parent, false);
			}
			// Final so that the click listener captures this row's coupon.
			final CouponItemMeta item = items.get(position);
			((TextView) view.findViewById(R.id.item_title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.item_desc)).setText(StringUtils.isBlank(item.getFrom())
					? activity.getString(R.string.coupon_valid_all)
					: String.format(activity.getString(R.string.coupon_valid_time), item.getFrom(), item.getTo()));
			// 发放总数-1为不限
			((TextView) view.findViewById(R.id.item_extra)).setText(item.getTotal() == -1
					? activity.getString(R.string.coupon_unlimited)
					: String.format(activity.getString(R.string.coupon_left), item.getLeft(), item.getTotal()));
			// Rows without images hide the image view, which also clears a visibility left over
			// from a recycled row.
			ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
			if (item.getImages() != null && item.getImages().size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				imageFetcher.loadImage(item.getImages().get(0).getImageId(), imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// canEdit is checked first, so status decides the target only when editing is
					// off. CouponCustomerListActivity is started without requestCode, so it
					// returns no result here.
					if (canEdit) {
						CouponDetailEditActivity.start(activity, shopItemId, item, requestCode);
					} else if (status == 0) {
						CouponCustomerDetailCheckActivity.start(activity, item, false, requestCode);
					} else {
						CouponCustomerListActivity.start(activity, item.getId());
					}
				}
			});
			return view;
		}
	}
}
