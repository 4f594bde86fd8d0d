/*
 * Shows one shop's coupons in a list filled by ShopCouponListLoader, with a header for creating a
 * coupon and a footer for opening the invalid coupons or showing an empty message. start passes
 * the shop id, status and edit flag as extras, and onCreate reads them back. When canEdit is
 * false, the header's edit area and the footer's invalid-coupon link are hidden. The loader
 * reports new data through a callback that toggles the footer's empty layout, and any RESULT_OK
 * from a screen started here makes the loader reload.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

public class ShopCouponListActivity extends FrameActivity {

	static final int REQUEST_CREATE = 0;
	static final int REQUEST_CHECK = 0;
	/**
	 * Extra keys shared by start and onCreate.
	 */
	static final String SHOP_ITEM_ID = "shopItemId";
	static final String STATUS = "status";
	static final String EDIT = "edit";

	ListView listView;
	View footerView;
	ShopCouponListLoader shopCouponListLoader;
	boolean canEdit;

	public static void start(Context from, String shopItemId, int status,
			boolean canEdit) {
		Intent intent = new Intent(from, ShopCouponListActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		intent.putExtra(STATUS, status);
		intent.putExtra(EDIT, canEdit);
		from.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a RESULT_OK from any started screen reloads the
		// list.
		if (resultCode == Activity.RESULT_OK) {
			shopCouponListLoader.reload(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_shop_edit);
		super.initSlidingMenu();
		// TOUCHMODE_MARGIN is passed so the sliding menu does not take swipes from the list.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		String shopItemId = getIntent().getStringExtra(SHOP_ITEM_ID);
		// Missing extras default to status 0 and no editing.
		int status = getIntent().getIntExtra(STATUS, 0);
		canEdit = getIntent().getBooleanExtra(EDIT, false);

		listView = (ListView) findViewById(R.id.list_coupon);

		listView.addHeaderView(createHeaderView(shopItemId));
		// Kept in a field because the loader callback toggles the footer's empty layout.
		footerView = createFooterView(shopItemId);
		listView.addFooterView(footerView);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// The loader receives the list view and progress bar along with the shop id, edit flag and
		// status read from the intent.
		shopCouponListLoader = new ShopCouponListLoader(getActivity(),
				zhiyueModel, listView,
				(ProgressBar) findViewById(R.id.header_progress), shopItemId,
				canEdit, 0, status, new ShopCouponListLoader.Callback() {
					@Override
					public void onNewData(CouponItemMetas coupons) {
						// A null result, a null item list and an empty list all show the empty
						// layout.
						if (coupons == null || coupons.getItems() == null
								|| coupons.getItems().size() == 0) {
							footerView.findViewById(
									R.id.lay_coupon_created_empty)
									.setVisibility(View.VISIBLE);
						} else {
							footerView.findViewById(
									R.id.lay_coupon_created_empty)
									.setVisibility(View.GONE);
						}
					}

					// Failures are ignored here, so the footer keeps whatever state it had.
					@Override
					public void onFail(String msg) {

					}
				});
	}

	/**
	 * In edit mode, tapping the create area opens the edit screen with no coupon, under
	 * REQUEST_CREATE; returning RESULT_OK triggers the reload in onActivityResult.
	 */
	private View createHeaderView(final String shopItemId) {
		View header = getLayoutInflater().inflate(
				R.layout.coupon_list_item_header, null);
		if (canEdit) {
			((RelativeLayout) header.findViewById(R.id.lay_create_coupon))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							CouponDetailEditActivity.start(getActivity(),
									shopItemId, null, REQUEST_CREATE);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			((LinearLayout) header.findViewById(R.id.lay_coupon_edit))
					.setVisibility(View.GONE);
		}
		return header;
	}

	/**
	 * The invalid-coupon link works only in edit mode and is hidden otherwise; the empty layout in
	 * the same footer is still toggled by the loader callback in both modes.
	 */
	private View createFooterView(final String shopItemId) {
		View footer = getLayoutInflater().inflate(
				R.layout.coupon_list_item_footer, null);
		if (canEdit) {
			((LinearLayout) footer.findViewById(R.id.lay_check_invalid_coupon))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							ShopCouponListForInvalidActivity.start(
									getActivity(), shopItemId);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			((LinearLayout) footer
					.findViewById(R.id.lay_check_invalid_coupon))
					.setVisibility(View.GONE);
		}
		return footer;
	}
}
