/*
 * Adds a row holder for review rows to the generic load-more list. T is forwarded to the
 * superclass and not used here. The constructor passes every argument on unchanged, and
 * genericHolderView fills the holder with the reviewer's picture, name, text and time, plus the
 * picture strip and its five image slots, all found by their ise ids.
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
 * The load-more list of service reviews (item_service_evaluate rows): reviewer, text, time and
 * up to five pictures; the screen binds each row through the HoldeViewEvaluate in its tag.
 */
public class ServiceEvaluateController<T> extends GenericLoadMoreListController<T> {

	public static class HoldeViewEvaluate extends GenericListController.BaseHolderView {
		public ImageView rivPortriat;
		public TextView tvName;
		public TextView tvDesc;
		public TextView tvHour;
		/**
		 * The picture strip is kept as a plain View, so only View methods such as visibility reach
		 * it without a cast.
		 */
		public View scrollView;
		/**
		 * There are five fixed slots, numbered 1 to 5 like their ids, and this row has no slot
		 * beyond the fifth.
		 */
		public ImageView rivPortriat1;
		public ImageView rivPortriat2;
		public ImageView rivPortriat3;
		public ImageView rivPortriat4;
		public ImageView rivPortriat5;
	}

	public ServiceEvaluateController(Activity activity, int layoutItemId, LoadMoreListView listView, View topView,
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
		holder.rivPortriat = (ImageView) view.findViewById(R.id.riv_ise_portrait);
		holder.tvName = (TextView) view.findViewById(R.id.tv_ise_name);
		holder.tvDesc = (TextView) view.findViewById(R.id.tv_ise_desc);
		holder.tvHour = (TextView) view.findViewById(R.id.tv_ise_hour);
		holder.scrollView = view.findViewById(R.id.hsv_ise_images);
		holder.rivPortriat1 = (ImageView) view.findViewById(R.id.riv_ise_1);
		holder.rivPortriat2 = (ImageView) view.findViewById(R.id.riv_ise_2);
		holder.rivPortriat3 = (ImageView) view.findViewById(R.id.riv_ise_3);
		holder.rivPortriat4 = (ImageView) view.findViewById(R.id.riv_ise_4);
		holder.rivPortriat5 = (ImageView) view.findViewById(R.id.riv_ise_5);
		return holder;
	}
}
