/*
 * Adds a row holder for order rows to the generic load-more list. T is forwarded to the superclass
 * and not used here. The constructor passes every argument on unchanged, and genericHolderView
 * fills the holder with ten sub-views of one row, found by their isol ids: the portrait, name,
 * status, product picture, description, price, refund text, the action bar and two of its buttons.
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
 * The load-more list of service orders (item_service_order_list rows): the other side, the
 * order's status, its first product and price, the refund state and the row's action buttons;
 * the screen binds each row through the HoldeViewEvaluate in its tag.
 */
public class ServiceOrderListController<T> extends GenericLoadMoreListController<T> {

	/**
	 * This shares its name with the holder in the collections list but is a separate type, with
	 * tvRefund and without btShare, so neither can be cast to the other.
	 */
	public static class HoldeViewEvaluate extends GenericListController.BaseHolderView {
		public ImageView rivPortriat;
		public TextView tvName;
		public TextView tvStatus;
		public ImageView rivPortriatBig;
		public TextView tvDesc;
		public TextView tvMoney;
		public TextView tvRefund;
		public View viewAction;
		public TextView btCancle;
		public TextView btPay;
	}

	public ServiceOrderListController(Activity activity, int layoutItemId, LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		super(activity, layoutItemId, listView, topView, setViewCallBack, loadCallBack);
	}

	/**
	 * A missing id leaves its field null, and a widget of another type throws ClassCastException
	 * at its cast.
	 */
	@Override
	public GenericListController.BaseHolderView genericHolderView(View view) {
		HoldeViewEvaluate holder = new HoldeViewEvaluate();
		holder.rivPortriat = (ImageView) view.findViewById(R.id.riv_isol_portrait);
		holder.tvName = (TextView) view.findViewById(R.id.tv_isol_name);
		holder.tvStatus = (TextView) view.findViewById(R.id.tv_isol_status);
		holder.rivPortriatBig = (ImageView) view.findViewById(R.id.riv_isol_image);
		holder.tvDesc = (TextView) view.findViewById(R.id.tv_isol_desc);
		holder.tvMoney = (TextView) view.findViewById(R.id.tv_isol_money);
		holder.tvRefund = (TextView) view.findViewById(R.id.tv_isol_refund);
		holder.viewAction = view.findViewById(R.id.ll_isol_action);
		holder.btCancle = (TextView) view.findViewById(R.id.bt_isol_cancle);
		holder.btPay = (TextView) view.findViewById(R.id.bt_isol_pay);
		return holder;
	}
}
