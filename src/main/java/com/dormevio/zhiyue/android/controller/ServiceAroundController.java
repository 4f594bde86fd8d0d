/*
 * Extends the generic load-more list with two things: a holder that caches the sub-views of one
 * row, and the side of a product picture worked out once from the screen width. The constructor
 * hands every list argument to the superclass before measuring. genericHolderView turns a row view
 * into a filled HoldView, and getItemWidth passes the measured side to whatever code sizes a row's
 * three picture frames.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/**
 * The load-more list of the service providers around (item_service_around rows): avatar, name,
 * age, distance, calls, sales, score, description, service tags and up to three product
 * pictures with prices; the screen binds each row through the HoldView in its tag.
 */
public class ServiceAroundController extends GenericLoadMoreListController<ProviderMeta> {

	/**
	 * Room left beside the product pictures on a row (row padding and the gaps between them).
	 */
	static final int ITEM_MARGIN_DP = 100;

	/**
	 * Each field points at a sub-view found once by id. The numbered fields (fl, iv, tv_money,
	 * tv_service) pair up by their index 1 to 3, as their ids do.
	 */
	public static class HoldView extends GenericListController.BaseHolderView {
		public ImageView roundImageView;
		public View iv_v;
		public View tv_service_obj;
		public TextView tv_name;
		public TextView tv_age;
		public View viewCall;
		public TextView tv_distance;
		public TextView tvTelephoneCount;
		public TextView tvSalerCount;
		public RatingBar rbScore;
		public View tvGuan;
		public TextView tv_desc;
		public TextView tv_service_1;
		public TextView tv_service_2;
		public TextView tv_service_3;
		public View llContainer;
		public View fl1;
		public View fl2;
		public View fl3;
		public ImageView iv_1;
		public ImageView iv_2;
		public ImageView iv_3;
		public TextView tv_money1;
		public TextView tv_money2;
		public TextView tv_money3;
	}

	/**
	 * Final and set only in the constructor, so it does not follow a later rotation or change of
	 * screen width.
	 */
	final int itemWidth;

	public ServiceAroundController(Activity activity, int layoutItemId, LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		super(activity, layoutItemId, listView, topView, setViewCallBack, loadCallBack);
		// This is the width of the whole display, not of the list view, so any padding around the
		// list is covered only by the fixed margin.
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Side = (screen width − margin) / 3, truncated by integer division and never below 0. For
		// example, a 1080 px screen with a 300 px margin gives (1080 − 300) / 3 = 260. A screen
		// narrower than the margin gives a negative value, which Math.max turns into 0.
		itemWidth = Math.max(0, (screenWidth - DensityUtil.dp2px(activity, ITEM_MARGIN_DP)) / 3);
	}

	/**
	 * The side of one product picture on a row, in pixels: three fit beside each other.
	 */
	public int getItemWidth() {
		return itemWidth;
	}

	/**
	 * Each id must exist in the row view, because findViewById returns null otherwise and the
	 * field stays null. Each cast must match the widget the layout declares, or a
	 * ClassCastException is thrown here.
	 */
	@Override
	public GenericListController.BaseHolderView genericHolderView(View view) {
		HoldView holder = new HoldView();
		holder.roundImageView = (ImageView) view.findViewById(R.id.riv_isa_avatar);
		holder.iv_v = view.findViewById(R.id.iv_isa_v);
		holder.tv_service_obj = view.findViewById(R.id.tv_isa_service_obj);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_isa_name);
		holder.tv_age = (TextView) view.findViewById(R.id.tv_isa_age);
		holder.viewCall = view.findViewById(R.id.ll_isa_call);
		holder.tv_distance = (TextView) view.findViewById(R.id.tv_isa_distance);
		holder.tvTelephoneCount = (TextView) view.findViewById(R.id.tv_isa_call_count);
		holder.tvSalerCount = (TextView) view.findViewById(R.id.tv_isa_sale_count);
		holder.rbScore = (RatingBar) view.findViewById(R.id.rb_isa_score);
		holder.tvGuan = view.findViewById(R.id.tv_isa_guan);
		holder.tv_desc = (TextView) view.findViewById(R.id.tv_isa_desc);
		holder.tv_service_1 = (TextView) view.findViewById(R.id.tv_isa_service_1);
		holder.tv_service_2 = (TextView) view.findViewById(R.id.tv_isa_service_2);
		holder.tv_service_3 = (TextView) view.findViewById(R.id.tv_isa_service_3);
		holder.llContainer = view.findViewById(R.id.ll_isa_images);
		holder.fl1 = view.findViewById(R.id.fl_isa_image1);
		holder.fl2 = view.findViewById(R.id.fl_isa_image2);
		holder.fl3 = view.findViewById(R.id.fl_isa_image3);
		holder.iv_1 = (ImageView) view.findViewById(R.id.iv_isa_image1);
		holder.iv_2 = (ImageView) view.findViewById(R.id.iv_isa_image2);
		holder.iv_3 = (ImageView) view.findViewById(R.id.iv_isa_image3);
		holder.tv_money1 = (TextView) view.findViewById(R.id.tv_isa_money1);
		holder.tv_money2 = (TextView) view.findViewById(R.id.tv_isa_money2);
		holder.tv_money3 = (TextView) view.findViewById(R.id.tv_isa_money3);
		// Returned as the base holder type, so callers must cast it back to HoldView to reach
		// these fields.
		return holder;
	}
}
