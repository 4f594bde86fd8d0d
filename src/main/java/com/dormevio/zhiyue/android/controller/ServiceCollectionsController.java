/*
 * Adds only a row holder to the generic load-more list. T is passed to the superclass unchanged
 * and never used here, so this controller puts no bound on the items. The constructor forwards
 * every argument untouched, and genericHolderView fills a holder with the ten sub-views of one
 * row, found by their isc ids.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/**
 * The load-more list of the user's favourite services (item_service_collection rows): provider,
 * picture, description, price, whether the service is still offered and the row's buttons; the
 * screen binds each row through the HoldeViewEvaluate in its tag.
 */
public class ServiceCollectionsController<T> extends GenericLoadMoreListController<T> {

	/**
	 * The three bt fields are typed TextView, so the widgets behind those ids must be TextViews or
	 * subclasses of it, such as Button.
	 */
	public static class HoldeViewEvaluate extends GenericListController.BaseHolderView {
		public ImageView rivPortriat;
		public TextView tvName;
		public TextView tvStatus;
		public ImageView rivPortriatBig;
		public TextView tvDesc;
		public TextView tvMoney;
		public View viewAction;
		public TextView btCancle;
		public TextView btPay;
		public TextView btShare;
	}

	public ServiceCollectionsController(Activity activity, int layoutItemId, LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		super(activity, layoutItemId, listView, topView, setViewCallBack, loadCallBack);
	}

	/**
	 * Every id is searched in the whole row view. An id missing from the layout leaves its field
	 * null without failing here, while a widget of another type fails at its cast.
	 */
	@Override
	public GenericListController.BaseHolderView genericHolderView(View view) {
		HoldeViewEvaluate holder = new HoldeViewEvaluate();
		holder.rivPortriat = (ImageView) view.findViewById(R.id.riv_isc_portrait);
		holder.tvName = (TextView) view.findViewById(R.id.tv_isc_name);
		holder.tvStatus = (TextView) view.findViewById(R.id.tv_isc_status);
		holder.rivPortriatBig = (ImageView) view.findViewById(R.id.riv_isc_image);
		holder.tvDesc = (TextView) view.findViewById(R.id.tv_isc_desc);
		holder.tvMoney = (TextView) view.findViewById(R.id.tv_isc_money);
		holder.viewAction = view.findViewById(R.id.ll_isc_action);
		holder.btCancle = (TextView) view.findViewById(R.id.bt_isc_cancle);
		holder.btPay = (TextView) view.findViewById(R.id.bt_isc_pay);
		holder.btShare = (TextView) view.findViewById(R.id.bt_isc_share);
		return holder;
	}
}
