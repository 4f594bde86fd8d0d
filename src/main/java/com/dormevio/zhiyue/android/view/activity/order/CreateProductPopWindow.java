/*
 * Builds a full-width popup with two actions for adding a product to a shop. The product row
 * always opens the product detail editor. The group row's action is decided only after an
 * asynchronous product query finishes. The constructor stores the shop fields, builds the popup,
 * wires the product row and starts the query. GetProductsCallback then shows the activity's
 * progress header and disables its add button while loading, and on success attaches the group
 * row's listener. Until that callback succeeds, the group row has no click listener set by this
 * code.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CreateProductPopWindow extends PopupWindow {

	/**
	 * These four values are passed to loadOrderProducts in this fixed order.
	 */
	public static final String ORDER_TAG_DEFAULT = "0";
	static final String ORDER_LIST_SEQUENCE = "1";
	static final String PRODUCT_TYPE_GROUP = "2";
	static final String PRODUCT_GROUP_STATUS = "3";

	/**
	 * Every screen started from this popup uses this one request code, so the caller's
	 * onActivityResult cannot tell the two paths apart by code.
	 */
	static final int REQUEST_CODE_ADD_PRODUCT = 1;

	private View conentView;

	Activity activity;

	LinearLayout groupLayout;

	String itemId;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	boolean canPay;
	boolean canCash;

	public CreateProductPopWindow(final Activity context,
			String itemId, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore, boolean canPay,
			boolean canCash) {
		super();
		this.activity = context;
		this.itemId = itemId;
		this.shopImageId = shopImageId;
		this.shopName = shopName;
		this.shopSalesVolume = shopSalesVolume;
		this.shopScore = shopScore;
		this.canPay = canPay;
		this.canCash = canCash;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.shop_product_create, null);

		// The popup is as wide as the default display and as tall as its parent.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(conentView);

		setWidth(w);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent background is set together with the focusable and outside-touchable flags
		// above.
		ColorDrawable dw = new ColorDrawable(0);

		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.popupwindow_animation);

		groupLayout = (LinearLayout)conentView
				.findViewById(R.id.create_group_shop);

		LinearLayout productLayout = (LinearLayout) conentView
				.findViewById(R.id.create_product_shop);
		productLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// The false argument here contrasts with the true passed by the group fallback in
				// the callback.
				OrderProductDetailEditActivity.start(context, null, itemId,
						shopImageId, shopName, shopSalesVolume, shopScore,
						canPay, canCash, false, REQUEST_CODE_ADD_PRODUCT);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		new OrderAsyncTask(app.getZhiyueModel()).loadOrderProducts(itemId,
				true, true, true, ORDER_TAG_DEFAULT, ORDER_LIST_SEQUENCE,
				PRODUCT_TYPE_GROUP, PRODUCT_GROUP_STATUS,
				new GetProductsCallback());

	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// A second call while the popup is showing dismisses it. The x offset is half the
			// anchor's layout-params width. For example, a width of 200 gives 100. MATCH_PARENT
			// (-1) gives 0 by integer division, and WRAP_CONTENT (-2) gives -1.
			showAsDropDown(parent, parent.getLayoutParams().width / 2, 5);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Works on views of the hosting activity, so its layout must contain header_progress and
	 * lay_btn_add.
	 */
	class GetProductsCallback implements
			GenericAsyncTask.Callback<OrderProductMetas> {
		@Override
		public void onBegin() {
			activity.findViewById(R.id.header_progress).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.lay_btn_add).setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderProductMetas result,
				int newCount) {

			// The progress header and add button are restored before the outcome is checked, so
			// they recover on failure too.
			activity.findViewById(R.id.header_progress).setVisibility(
					View.GONE);
			activity.findViewById(R.id.lay_btn_add).setEnabled(true);
			if (e == null && result != null) {
				// A non-empty item list routes the group row to the group list screen. A null or
				// empty list routes it to the editor with the true flag.
				if (result.getItems() != null && result.getItems().size() > 0) {
					groupLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									NBSEventTraceEngine.onClickEventEnter(view, this);
									OrderGroupListActivity.start(activity,
											null, itemId, shopImageId, shopName,
											shopSalesVolume, shopScore, canPay,
											canCash, REQUEST_CODE_ADD_PRODUCT);
									dismiss();
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				} else {
					groupLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									NBSEventTraceEngine.onClickEventEnter(view, this);
									OrderProductDetailEditActivity
											.start(activity, null, itemId,
													shopImageId, shopName,
													shopSalesVolume, shopScore,
													canPay, canCash, true,
													REQUEST_CODE_ADD_PRODUCT);
									dismiss();
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}
			} else {
				// The failure notice appends the exception message, or nothing when the result was
				// null without an exception.
				Notice.notice(activity, activity.getString(
						R.string.get_fail)+ (e != null ? e.getMessage() : ""));
			}
		}
	}
}
